/*
 * Talks to Instagram's web endpoints in a fixed order: getCookiesManagers fetches the login page
 * cookies, getLoginInstagram posts the credentials with them and keeps the resulting session and
 * user ids, and the later calls reuse those two ids. Every request built by open sends them as its
 * Cookie header. They are shared static state that the setters can also restore, so a request made
 * before a login or a restore sends them empty. getUserList and getUserData replace the static
 * userList and userResults only after a whole reply parses, so a failure returns false and leaves
 * the previous list in place.
 */
package com.video.odownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import outil.AAllinone;

/**
 * Instagram's web login and story API over HttpURLConnection. Blocking: call it from a background
 * task. The system property "instagram.host" (e.g. http://127.0.0.1:8099) takes the place of the
 * scheme and host of every URL, so the requests can go to a stand-in server.
 */
public class AInstagram {
    /**
     * Filled by getUserList. A successful call assigns a new list instead of changing this one, so
     * a reader keeps the list object that was current when it read the field.
     */
    static ArrayList<usermap> userList = new ArrayList<>();
    /**
     * Filled by getUserData. AUserData hands this object to its adapter, and a later successful
     * call assigns a new list and leaves the old object untouched.
     */
    static ArrayList<usermapdata> userResults = new ArrayList<>();
    /**
     * Empty until a login or setSessionID. It is sent as the sessionid cookie on every request
     * built by open.
     */
    private static String sessionID = "";
    private static String userID = "";

    static void setSessionID(String id) {
        sessionID = id;
    }

    static void setUserID(String id) {
        userID = id;
    }

    static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo is null when no network is active, and that counts as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static HttpURLConnection open(String url) throws IOException {
        String host = System.getProperty("instagram.host");
        HttpURLConnection conn = (HttpURLConnection) new URL(host == null ? url : url.replaceFirst("^https?://[^/]+", host)).openConnection();
        // A caller that needs other cookies, such as the login post, overwrites this header with
        // setRequestProperty afterwards.
        conn.setRequestProperty("Cookie", "sessionid=" + sessionID + "; ds_user_id=" + userID);
        return conn;
    }

    private static JSONObject read(HttpURLConnection conn) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token. An empty body or a failed request throws, and every caller of read catches
        // this and returns false.
        return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    // The name=value part of each Set-Cookie header, joined as a Cookie header.
    private static String cookies(HttpURLConnection conn) throws IOException {
        StringBuilder cookies = new StringBuilder();
        // getResponseCode sends the request and waits for the headers; for the login post this
        // happens after the form body has been written. Index 0 is the status line, whose key is
        // null, so the loop starts at 1 and stops at the first missing key. For example,
        // Set-Cookie: csrftoken=abc; Path=/ adds csrftoken=abc; to the result.
        conn.getResponseCode();
        for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
            if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                cookies.append(conn.getHeaderField(i).split(";")[0]).append("; ");
            }
        }
        return cookies.toString();
    }

    /**
     * The cookies of the login page, among them the csrftoken that the login form must send back.
     */
    static String getCookiesManagers() {
        try {
            return cookies(open("https://www.instagram.com/accounts/login/"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the login form. On success the session cookie, the new csrf token, the cookies and the
     * user id are kept in AMainActivity.sharedPref and in this class.
     */
    static boolean getLoginInstagram(String url, String cookies, String uname, String passwd) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", cookies);
            // The token is cut from the cookies that getCookiesManagers fetched, so that fetch
            // must run first; Instagram expects this header to match the csrftoken cookie.
            conn.setRequestProperty("X-CSRFToken", AAllinone.getRegexBack(cookies, "csrftoken=([^;]+)"));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body has to be written before cookies(conn), because the getResponseCode call
            // inside it sends the request and no output can follow.
            conn.getOutputStream().write(("username=" + URLEncoder.encode(uname, "UTF-8") + "&password=" + URLEncoder.encode(passwd, "UTF-8")).getBytes("UTF-8"));
            // The Set-Cookie headers are read from this same connection before the body, since
            // they carry the new sessionid.
            String newCookies = cookies(conn);
            JSONObject result = read(conn);
            // optBoolean gives false when the key is missing, so a reply without authenticated
            // counts as a failed login.
            if (!result.optBoolean("authenticated")) {
                return false;
            }
            sessionID = AAllinone.getRegexBack(newCookies, "sessionid=([^;]+)");
            // getString throws when userId is absent. An authenticated reply without it therefore
            // returns false before anything reaches sharedPref.
            userID = result.getString("userId");
            AMainActivity.sharedPref.edit()
                    .putString("sessionID", sessionID)
                    .putString("user_id", userID)
                    .putString("csrf", AAllinone.getRegexBack(newCookies, "csrftoken=([^;]+)"))
                    .putString("cookies", newCookies)
                    .apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean checkLoginUserSessionID() {
        try {
            // The session counts as valid only when the reply's user.pk equals the stored userID.
            // A failing request or a reply without user.pk returns false.
            return read(open("https://i.instagram.com/api/v1/accounts/current_user/")).getJSONObject("user").getString("pk").equals(userID);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the reels tray at url into userList.
     */
    static boolean getUserList(String url) {
        try {
            JSONArray tray = read(open(url)).getJSONArray("tray");
            // The list is built locally, so a parse error halfway through leaves userList as it
            // was.
            ArrayList<usermap> users = new ArrayList<>();
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                users.add(new usermap(user.getString("pk"), user.getString("username"), user.getString("full_name"),
                        user.getString("profile_pic_url"), user.getBoolean("is_verified")));
            }
            userList = users;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads one user's reel into userResults; a user with no reel leaves it empty.
     */
    static boolean getUserData(String userId) {
        try {
            // optJSONObject gives null when reels has no entry keyed by this id, and that becomes
            // an empty list instead of an error. A reply without a reels object still throws and
            // returns false.
            JSONObject reel = read(open("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=" + userId)).getJSONObject("reels").optJSONObject(userId);
            JSONArray items = reel == null ? new JSONArray() : reel.getJSONArray("items");
            ArrayList<usermapdata> results = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // An item with media_type 2 is treated as a video; every other item gets an empty
                // video link.
                boolean isVideo = item.getInt("media_type") == 2;
                // Only the first entry of video_versions and of candidates is kept. Every item,
                // video or not, needs image_versions2, or the whole call returns false.
                results.add(new usermapdata(isVideo, isVideo ? item.getJSONArray("video_versions").getJSONObject(0).getString("url") : "",
                        item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url")));
            }
            userResults = results;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One tray entry: pk as id, username, full name, profile picture link and the verified flag.
     */
    static class usermap {
        private String id, username, fullname, profile_pic;
        private boolean verify;

        usermap(String id, String username, String fullname, String profile_pic, boolean verify) {
            this.id = id;
            this.username = username;
            this.fullname = fullname;
            this.profile_pic = profile_pic;
            this.verify = verify;
        }

        String getId() {
            return id;
        }

        String getUsername() {
            return username;
        }

        String getFullname() {
            return fullname;
        }

        String getProfile_pic() {
            return profile_pic;
        }

        boolean getVerify() {
            return verify;
        }
    }

    /**
     * One story item. The video link is empty for non-video items, and picture is the first image
     * candidate.
     */
    static class usermapdata {
        private boolean isVideo;
        private String video, picture;

        usermapdata(boolean isVideo, String video, String picture) {
            this.isVideo = isVideo;
            this.video = video;
            this.picture = picture;
        }

        boolean getIsVideo() {
            return isVideo;
        }

        String getVideo() {
            return video;
        }

        String getPicture() {
            return picture;
        }
    }
}
