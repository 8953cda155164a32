/*
 * Makes one synchronous HTTP request and returns the response body as a String, or "" when the
 * request fails. For methods other than POST it first reads the status code. On a 301, 302 or 303
 * it opens one new connection to the Location header with 5.5 s timeouts. It then either writes
 * the POST body or reads the response directly.
 */
package outil;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AHttpUrlConnection {

    /**
     * method is matched without regard to case, so "post" and "POST" behave the same. paramString
     * is used only as the POST body.
     */
    public static String httpRequest(String urlstr, String method, String paramString) {
        // Permits network I/O on whatever thread calls this, including the main thread.
        // ATaskAsyncRequest calls it from a background thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method.toUpperCase());
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            // This static setter changes the default for every HttpURLConnection in the process,
            // not just this one.
            HttpURLConnection.setFollowRedirects(true);
            // A POST is sent only after its body is written below, so it skips the redirect check.
            int responseCode = method.toLowerCase().equals("post") ? HttpURLConnection.HTTP_OK : conn.getResponseCode();
            // Only 301, 302 and 303 count as redirects. Any other status other than 200 goes
            // straight on to reading, where getInputStream throws on an error status and the
            // method returns "".
            boolean isRedirect = false;
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) isRedirect = true;
            }
            // Only one hop is followed by hand. The new connection still has instance redirects
            // turned on, so the platform may follow further hops itself.
            if (isRedirect) {
                // 取得由服务器返回的跳转地址
                String redirectUrl = conn.getHeaderField("Location");
                // 更新url为location

                url = new URL(redirectUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(method.toUpperCase());
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

            }
            if (method.toLowerCase().equals("post")) {
                try {
                    // setDoOutput must come before getOutputStream, which then sends the request
                    // with the body.
                    conn.setDoOutput(true); // 设置输出流能够使用，无论是否使用他
                    DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
                    printout.writeBytes(paramString);
                    printout.flush();
                    printout.close();
                    conn.getResponseCode();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // POST lines are joined with no separator, so a body of "a" and "b" on two
                    // lines comes back as "ab".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                } catch (Exception e) {
                    return "";
                } finally {
                    conn.disconnect();
                }

            } else {

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are joined with a newline, the last line included, so "a" and "b"
                        // on two lines comes back as "a\nb\n".
                        result.append(line).append("\n");
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    conn.disconnect();
                }


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
