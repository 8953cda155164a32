// Stand-in for Bmob (cloud tables): the tables are local folders, one per class (its simple name), one JSON
// file per object (<objectId>.json), under the folder named by the system property "bmob.dir", by default
// "bmob" in the app's files dir.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class Bmob {
    private static Context context;

    public static void initialize(Context context, String appKey) {
        Bmob.context = context.getApplicationContext();
    }

    static File file(Class<?> table, String objectId) {
        String dir = System.getProperty("bmob.dir");
        File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "bmob");
        return new File(new File(root, table.getSimpleName()), objectId + ".json");
    }

    // Answers on the main looper, as a network client would.
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
