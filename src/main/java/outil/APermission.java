/*
 * Holds a set of runtime permissions and an action to run once they are granted. check runs the
 * action at once when nothing is missing. Otherwise it asks the system for the missing permissions
 * and returns, and grantedPermission runs the action later.
 */
package outil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

public class APermission {
    private Runnable func;
    private String[] hasThisPermission = new String[0];
    private int requestCode;

    public APermission(String[] hasThisPermission, Runnable func, int requestCode) {
        this.hasThisPermission = hasThisPermission;
        this.func = func;
        this.requestCode = requestCode;
    }

    /**
     * On Android versions below M, permissions are granted at install, so the action runs
     * directly. func must not be null here, because unlike grantedPermission this method does not
     * check.
     */
    public void check(Activity mactivity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requireThisPermissions = new String[0];

            for (String permission : hasThisPermission) {
                boolean granted = ContextCompat.checkSelfPermission(mactivity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    // The array grows by one slot for each missing permission. For example, a
                    // camera and a storage permission with only the camera granted results in a
                    // request for storage alone.
                    requireThisPermissions = Arrays.copyOf(requireThisPermissions, requireThisPermissions.length + 1);
                    requireThisPermissions[requireThisPermissions.length - 1] = permission;
                }
            }
            if (requireThisPermissions.length > 0) {
                // The result is delivered to the activity's permission callback under requestCode,
                // and the action is not run here.
                ActivityCompat.requestPermissions(mactivity, requireThisPermissions, requestCode);
                return;
            }
        }
        func.run();
    }

    /**
     * Runs the stored action when there is one. Nothing in this class checks that the permissions
     * were actually granted.
     */
    public void grantedPermission(Activity mactivity) {
        if (this.func != null) {
            func.run();
        }

    }

    public void notgrantedPermission(Activity mactivity) {
    }


}
