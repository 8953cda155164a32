/*
 * Downloads a URL to a file path in one of two ways. The first hands the job to the system
 * DownloadManager, with a choice of whether the download shows in the notification bar and the
 * downloads UI. The second reads the whole response on an AsyncTask background thread and appends
 * it to the file.
 */
package outil;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ADownloaderFile {


    /**
     * Builds and enqueues a DownloadManager request that saves into targetfile. Its return value
     * is the id the system gives the download, which can be used later to query or cancel it.
     */
    public static Long notificationDownloader(Activity mactivity, String urlstring, String targetfile, Boolean visibleInNotification) {
        DownloadManager downloadManager;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlstring));
        request.setDestinationUri(Uri.fromFile(new File(targetfile)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //允许媒体扫描器扫描下载的文件
            request.allowScanningByMediaScanner();
        }
        // When visible, a notification stays up after the download has completed. When hidden,
        // there is no notification and no entry in the downloads UI.
        if (visibleInNotification) {
            //是否在通知栏和下载管理中显示
            request.setVisibleInDownloadsUi(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
        } else {
            //是否在通知栏和下载管理中显示
            request.setVisibleInDownloadsUi(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

        }

        request.setTitle(AWebtools.getFileNameFromUrl(targetfile));
        downloadManager = (DownloadManager) mactivity.getSystemService(Context.DOWNLOAD_SERVICE);

        return downloadManager.enqueue(request);

    }

    /**
     * Fire-and-forget: nothing is returned, and the task's result is not passed back to the
     * caller.
     */
    public static void runAsyncDownloader(String url, String targetfile) {
        new DownloadTask().execute(url, targetfile);
    }

    /**
     * Expects two parameters in order: the URL, then the target file path.
     */
    static class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int count;
            try {
                // Lifts StrictMode limits for this worker thread so that disk and network access
                // on it raise no policy penalty.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = new URL(strings[0]);
                InputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // The body is copied in 1024-byte chunks. For example, a 3000-byte response is
                // read as 1024, 1024 and then 952 bytes, until read returns -1.
                byte data[] = new byte[1024];

                try {
                    while ((count = input.read(data)) != -1) {

                        output.write(data, 0, count);
                    }
                } finally {
                    input.close();
                }
                output.close();

                byte[] bytes = output.toByteArray();
                // The whole body sits in memory before anything is written. Append mode means that
                // running twice on the same path leaves the file with two copies of the data.
                try (FileOutputStream outputStream = new FileOutputStream(new File(strings[1]), true)) {//将下载的数据追加写入目标文件
                    outputStream.write(bytes);
                }
                // Returns "done" on success, and "" after any IOException, which is printed.
                // onPostExecute ignores both values.
                return "done";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


    }
}
