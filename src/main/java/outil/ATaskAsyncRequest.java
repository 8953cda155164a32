/*
 * Runs an HTTP request through AHttpUrlConnection on an AsyncTask background thread. It then
 * delivers the response body to a Handler as a Message carrying the given what code and the body
 * as obj.
 */
package outil;

import android.os.AsyncTask;
import android.os.Handler;

public class ATaskAsyncRequest {

    Handler mHandler;
    int what;

    public ATaskAsyncRequest(Handler handler, int what) {
        this.mHandler = handler;
        this.what=what;
    }

    /**
     * The order of the three arguments matters, because the task reads them as URL, method and
     * body.
     */
    public void runAsync(String urlstr, String method, String data) {

        new RequestTask().execute(urlstr,method,data);
    }

    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return AHttpUrlConnection.httpRequest(params[0],params[1],params[2]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread. The handler receives "" when the request failed, never
            // null.
            mHandler.obtainMessage(what, result).sendToTarget();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
