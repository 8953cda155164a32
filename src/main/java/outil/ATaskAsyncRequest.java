package outil;

import android.os.AsyncTask;
import android.os.Handler;

public class ATaskAsyncRequest {

    Handler mHandler;
    /**
     * Used as the Message.what so the handler can tell requests apart.
     */
    int wich;

    public ATaskAsyncRequest(Handler masynchandler, int swich) {
        this.mHandler = masynchandler;
        this.wich=swich;
    }

    public void runAsync(String urlstr, String method, String data) {

        new async().execute(urlstr,method,data);
    }

    class async extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return AHttpUrlConnection.httpRequest(params[0],params[1],params[2]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread; result is "" on failure, and the handler receives it as
            // Message.obj.
            mHandler.obtainMessage(wich, result).sendToTarget();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
