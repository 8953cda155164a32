/*
 * Takes a web address typed, pasted or shared into the screen, downloads that page in PageLoadTask
 * and picks a route from its Open Graph tags and embed links. The route either reads media
 * straight from the page or sets web and fetches a second page with MediaLoadTask, whose
 * onPostExecute hands it to one of the site readers (instagram, tumblr, vine, vimeo, dailymotion).
 * The site readers and PageLoadTask fill the shared fields html, videolist, imagelist and desc,
 * then call showResults or, while the activity is stopped, set resultsPending so onResume shows
 * the result later. showResults filters the lists and opens ANewDownloadDialog with them. Each
 * load must start from loadPage, because it clears the lists and strings the readers append to.
 */
package com.video.odownloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import outil.AAllinone;
import outil.AWebtools;

public class ATumblr extends BaseActivity {

    /**
     * Body of the most recent finished fetch; both tasks overwrite it in onPostExecute before any
     * reader runs, and every reader parses this field rather than a parameter.
     */
    private String html = "";
    private String desc = "";
    private String image = "";

    /**
     * Views
     */
    ProgressDialog prgDialog;
    private String url = "";
    private String video = "";
    EditText textField;
    Button btnshow, paste;
    TextView example;
    /**
     * Result lists for one load: loadPage clears them, the readers append or replace them, and
     * showResults swaps each for a filtered copy before passing it on.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * Address of the second fetch, set just before MediaLoadTask starts and read again in its
     * onPostExecute to pick the reader, with case-sensitive matching.
     */
    private String web;

    static int counter = 5;
    /**
     * active follows onStart/onStop; resultsPending records that results were ready while active
     * was false, so onResume can show them.
     */
    boolean resultsPending, active;
    // Ignores button clicks that follow too quickly
    private long mLastClickTime = 0;
    void loadPage() {

        videolist.clear();
        imagelist.clear();
        m3u8list.clear();

        video = "";
        image = "";
        desc = "";

        View view = ATumblr.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = AWebtools.builderURL(textField.getText().toString());
        // An empty result means the pattern found no http or https address, so no request is made.
        if (AAllinone.getRegexBack(url,"(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()){
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct!", Toast.LENGTH_LONG).show();
        } else {
            url = AAllinone.getRegexBack(url,"(http(s)?:\\/\\/[^\\s\"']+)");
            new PageLoadTask().execute(url, "get", "");
        }
    }

    /**
     * Builds a direct mp4 address on vt.tumblr.com from the id that follows tumblr_ in a
     * video_file link of the fetched page.
     */
    void tumblr(){

        String tumbs = AAllinone.getRegexBack(html,"tumblr.com/video_file/.+?/tumblr_([^'\"/]+)");

        videolist.add("https://vt.tumblr.com/tumblr_" + tumbs + ".mp4");

        // Each reader ends with this same step: show now if the activity is started, else defer to
        // onResume through resultsPending.
        if (active) {
            if (counter != 5) {
                counter = counter + 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    public void vine() {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject("{\"thumbnailUrl\":\"" + AAllinone.getRegexBack(html,"\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + AAllinone.getRegexBack(html,"\"videoUrl\":\"([^\"]+)\"") + "\"}");

            videolist.add(jsonObject.getString("videoUrl"));
            imagelist.add(jsonObject.getString("thumbnailUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        desc = AAllinone.getRegexBack(html,"\"description\":\"([^\"]+)\"");
        if (active) {
            if (counter != 5) {
                counter = counter + 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Reads the og:image and og:description, then the "qualities" object, whose values are arrays
     * of objects with a url member.
     */
    public void dailymotion() {

        imagelist.add(AAllinone.getRegexBack(html,"property=\"og:image\" content=\"([^\"]+)\""));
        desc = AAllinone.getRegexBack(html,"property=\"og:description\" content=\"([^\"]+)\"");
        // "qualities" object: each quality maps to an array of {type, url}
        String video = AAllinone.getRegexBack(html,"\"qualities\":((.+?))\\}\\]\\}");

        // The lazy pattern ends at the first "}]}" and consumes it, so it is added back: a capture
        // {"auto":[{"type":"t","url":"u" becomes {"auto":[{"type":"t","url":"u"}]}. An empty
        // capture stays empty and fails to parse below.
        if (!video.isEmpty()){
            video = video + "}]}";
        }

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(video);

            // Walks every quality key and every entry in its array, keeping only urls that contain
            // .mp4.
            for (int i = 0; i < jsonObject.length(); i++) {

                for (int j = 0; j < jsonObject.getJSONArray(jsonObject.names().get(i).toString()).length(); j++) {

                    String uri = jsonObject.getJSONArray(jsonObject.names().get(i).toString()).getJSONObject(j).getString("url");

                    if (uri.contains(".mp4")) {
                        videolist.add(uri);
                    }

                }
            }

        } catch (JSONException e) {
            e.getStackTrace();
        }

        // When the JSON gave nothing, the list is replaced by every http address in the page that
        // has .mp4 in it, each ending at whitespace or a quote.
        if (videolist.size() == 0) {
            videolist = AAllinone.getRegexBackArray(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if (active) {
            if (counter != 5) {
                counter = counter + 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    public void vimeo() {

        imagelist.add(AAllinone.getRegexBack(html,"property=\"og:image\" content=\"([^\"]+)\""));
        desc = AAllinone.getRegexBack(html,"property=\"og:description\" content=\"([^\"]+)\"");
        // Captures the player config that follows "function(e,a){var t=" up to just before ";if",
        // converts character entities, and reads request.files.progressive[].url; any missing key
        // throws and is caught below.
        String vid = AAllinone.getRegexBack(html,"function\\(e,a\\)\\{var t=(((?!;if).)+)");

        try {
            JSONObject json = new JSONObject(AAllinone.xmlCharacterConverter(vid));
            int lengVid = json.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();
            JSONArray vidArray = json.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");

            if (lengVid > 0) {
                for (int i = 0; i < vidArray.length(); i++) {
                    videolist.add(vidArray.getJSONObject(i).getString("url"));
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        // Same .mp4 page scan as in dailymotion when no progressive entry was read.
        if (videolist.size() == 0) {
            videolist = AAllinone.getRegexBackArray(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if (active) {
            if (counter != 5) {
                counter = counter + 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Takes og:video, og:image and the caption; empty captures are added as is and removed later
     * by showResults.
     */
    public void instagram() {

        videolist.add(AAllinone.getRegexBack(html,"property=\"og:video\" content=\"([^\"]+)\""));
        //..Image
        imagelist.add(AAllinone.getRegexBack(html,"property=\"og:image\" content=\"([^\"]+)\""));
        //..desc
        desc = AAllinone.getRegexBack(html,"\"caption\": \"([^\"]+)\"");
        if (active) {
            if (counter != 5) {
                counter = counter + 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }

    /**
     * Fetches args[0] with method args[1] and, for POST, body args[2], returning the body text or
     * "" on failure. One 301, 302 or 303 is followed by hand to the Location address on a fresh
     * connection with 5500 ms connect and read timeouts, since HttpURLConnection's own redirect
     * following does not cross between http and https.
     */
    class PageLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder responseText = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(args[1].toUpperCase());
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                int status = conn.getResponseCode();
                boolean redirect = false;

                // normally, 3xx is redirect
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {
                    // get redirect url from "location" header
                    String newUrl = conn.getHeaderField("Location");

                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(args[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // POST joins the response lines with no separator; the GET branch below keeps a
                // newline after each line.
                if (args[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(args[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            responseText.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        // Unable to Connect
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                    return responseText.toString();
                }
                // GET Request
                try {
                    BufferedReader in;
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        responseText.append(line).append("\n");
                    }
                    in.close();
                } catch (Exception e) {
                    // Unable to Connect
                    return "";
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e1) {
                // Unable To Connect
                e1.printStackTrace();
            }
            return responseText.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Route choice: a video page with a tumblr.com/video link goes to that link, other
            // pages try Vine, Instagram, Vimeo and Dailymotion embeds in that order, and with no
            // match the media is read from this page directly.
            html = result;

            // Replaces the list cleared in loadPage with all og:image URLs on the page. The
            // site handlers below append to it.
            imagelist = AAllinone.getRegexBackArray(html,"property=\"og:image\" content=\"([^\"]+)\"");
            desc = AAllinone.getRegexBack(html,"property=\"og:description\" content=\"([^\"]+)\"");
            String ogType = AAllinone.getRegexBack(html,"property=\"og:type\" content=\"([^\"]+)\"");
            String forVine = AAllinone.getRegexBack(html,"Vine\\.co\\/v\\/([^\\s\\/\\?\"]+)");
            String forInsta = AAllinone.getRegexBack(html,"Instagram\\.com\\/p\\/((.+?))/");
            String forVimeo = AAllinone.getRegexBack(html,"player\\.Vimeo\\.com\\/([^\"]+)");
            String forTumblr = AAllinone.getRegexBack(html,"(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
            String forDaily = AAllinone.getRegexBack(html,"Dailymotion\\.com\\/embed\\/video\\/([^\"\\']+)");
            //test validity; a video page without a tumblr.com/video embed is read below with no second fetch
            if (ogType.contains("video") && !forTumblr.isEmpty()) {
                if (imagelist.size() > 0) {
                    if (imagelist.get(0).toLowerCase().contains("media.tumblr.com")){
                        web = AAllinone.getRegexBack(html,"(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
                        new MediaLoadTask().execute(web, "get", "");
                    }
                }else {
                    if (!forVine.isEmpty()) {
                        ArrayList<String> fmod = new ArrayList<>();
                        fmod.add("htt");
                        fmod.add("ps:");
                        fmod.add("//");
                        fmod.add("vin");
                        fmod.add("e");
                        fmod.add(".co");
                        fmod.add("/v/");
                        fmod.add("/");
                        fmod.add("em");
                        fmod.add("bed");
                        fmod.add("/");
                        fmod.add("sim");
                        fmod.add("ple");
                        web = fmod.get(0) + fmod.get(1) + fmod.get(2) + fmod.get(3) + fmod.get(4) + fmod.get(5) + fmod.get(6) + forVine + fmod.get(7) + fmod.get(8) + fmod.get(9) + fmod.get(10) + fmod.get(11) + fmod.get(12);
                        new MediaLoadTask().execute(web, "get", "");
                    } else if (!forInsta.isEmpty()) {
                        // The host is written as Instagram.com because MediaLoadTask.onPostExecute
                        // checks web with a case-sensitive contains; the Vimeo and Dailymotion
                        // addresses below follow the same rule.
                        web = "https://www.Instagram.com/p/" + forInsta + "/";
                        new MediaLoadTask().execute(web, "get", "");
                    } else if (!forVimeo.isEmpty()) {
                        web = "https://player.Vimeo.com/" + forVimeo;
                        new MediaLoadTask().execute(web, "get", "");
                    } else if (!forDaily.isEmpty()) {
                        web = "https://www.Dailymotion.com/embed/video/" + forDaily;
                        new MediaLoadTask().execute(web, "get", "");
                    } else if (image.contains("ytimg")){
                        desc = "Sorry. you can't download video from youtube due to private policy of google play development agrements";
                        if (active) {
                            if (counter != 5) {
                                counter = counter + 1;
                            }
                            showResults();
                        } else {
                            resultsPending = true;
                        }
                    } else {
                        if (active) {
                            if (counter != 5) {
                                counter = counter + 1;
                            }
                            showResults();
                        } else {
                            resultsPending = true;
                        }
                    }
                }
            // if not video
            } else {

                // Not a video page: same embed order, with the tumblr.com/video link tried last
                // and fetched unchanged, so web contains "tumblr" and tumblr() reads it.
                if (!forVine.isEmpty()) {
                    ArrayList<String> fmod = new ArrayList<>();
                    fmod.add("htt");
                    fmod.add("ps:");
                    fmod.add("//");
                    fmod.add("vin");
                    fmod.add("e");
                    fmod.add(".co");
                    fmod.add("/v/");
                    fmod.add("/");
                    fmod.add("em");
                    fmod.add("bed");
                    fmod.add("/");
                    fmod.add("sim");
                    fmod.add("ple");
                    web = fmod.get(0) + fmod.get(1) + fmod.get(2) + fmod.get(3) + fmod.get(4) + fmod.get(5) + fmod.get(6) + forVine + fmod.get(7) + fmod.get(8) + fmod.get(9) + fmod.get(10) + fmod.get(11) + fmod.get(12);
                    new MediaLoadTask().execute(web, "get", "");
                } else if (!forInsta.isEmpty()) {
                    web = "https://www.Instagram.com/p/" + forInsta + "/";
                    new MediaLoadTask().execute(web, "get", "");
                } else if (!forVimeo.isEmpty()) {
                    web = "https://player.Vimeo.com/" + forVimeo;
                    new MediaLoadTask().execute(web, "get", "");
                } else if (!forDaily.isEmpty()) {
                    web = "https://www.Dailymotion.com/embed/video/" + forDaily;
                    new MediaLoadTask().execute(web, "get", "");
                } else if (!forTumblr.isEmpty()) {
                    web = forTumblr;
                    new MediaLoadTask().execute(web, "get", "");
                }else {

                    // No embed at all: the video comes from og:video, else twitter:player:stream,
                    // and the image from an http numbered media.tumblr.com address, else
                    // twitter:image:src.
                    video = AAllinone.getRegexBack(html,"property=\"og:video\" content=\"([^\"]+)\"");

                    videolist.add(video.isEmpty() ? AAllinone.getRegexBack(html,"property=\"twitter:player:stream\" content=\"([^\"]+)\"") : video);

                    image = AAllinone.getRegexBack(html,"(http:\\/\\/[0-9]+\\.media\\.tumblr\\.com\\/.+?\\/tumblr[^\"]+)");

                    if (image.isEmpty()){
                        image = AAllinone.getRegexBack(html,"name=\"twitter:image:src\" content=\"([^\"]+)\"");
                    }
                    imagelist.add(image);
                    //initialize dialoyg
                    if (active) {
                        if (counter != 5) {
                            counter = counter + 1;
                            showResults();
                        } else {
                            showResults();
                        }
                    } else {
                        resultsPending = true;
                    }
                }
            }
        }
    }

    /**
     * Fetches the second page with the same request, redirect and error handling as PageLoadTask;
     * only the result handling differs.
     */
    class MediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder responseText = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(args[1].toUpperCase());
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                int status = conn.getResponseCode();
                boolean redirect = false;

                // normally, 3xx is redirect
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {
                    // get redirect url from "location" header
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(args[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (args[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(args[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            responseText.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        // Unable to Connect
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                    return responseText.toString();
                }
                // GET Request
                try {
                    BufferedReader in;
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        responseText.append(line).append("\n");
                    }
                    in.close();
                } catch (Exception e) {
                    // Unable to Connect
                    return "";
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return responseText.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            html = result;

            // Dispatch is on the address that was fetched, not on the page content, and the first
            // match wins, in the order Instagram, tumblr, Vine, Vimeo, Dailymotion.
            if (web.contains("Instagram.com")) {
                instagram();
            } else if (web.contains("tumblr")) {
                tumblr();
            } else if (web.contains("Vine.co")) {
                vine();
            } else if (web.contains("Vimeo.com")) {
                vimeo();
            } else if (web.contains("Dailymotion.com")) {
                dailymotion();
            }
        }
    }

    /**
     * Sets up the screen and three entry points (keyboard action, paste button, show button) plus
     * a shared address; each shows the progress dialog and calls loadPage. The dialog cannot be
     * cancelled, so only loadPage's failure path or showResults closes it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tumblr);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_tumblr));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tumb)));
        }
        initGoneTextView();
        example = findViewById(R.id.example);
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX"));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX",Html.FROM_HTML_MODE_LEGACY));
        }
        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        //Action Handle.. textField
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    url = AWebtools.builderURL(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    loadPage();
                }
                return false;
            }
        });
        //Action Handle.. Paste
        paste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both buttons share mLastClickTime, so the interval spans them: a paste at 10000
                // ms followed by show at 11500 ms is ignored, because 1500 is below 2000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Replaces the field with the clipboard text (normalised by builderURL) before
                // loading, so loadPage reads the pasted address.
                textField.setText(AWebtools.builderURL(AAllinone.pasteText(ATumblr.this)));
                url = textField.getText().toString();

                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                url = AWebtools.builderURL(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();

            }
        });

        // The extra is removed after use so onResume, which runs after onCreate, does not load the
        // same shared address again.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(AWebtools.builderURL(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            loadPage();
            getIntent().removeExtra("sharedurl");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.a_tumblr_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                View view = ATumblr.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return  true;
            case R.id.go:

                // Asks AAllinone to launch the app with package com.tumblr.
                AAllinone.runApp("com.tumblr",getApplicationContext());
                return  true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drops null and empty entries, keeps only entries that start with http (any case), passes
     * images through xmlCharacterConverter, and shows the dialog if any list is non-empty, or a
     * toast otherwise. desc is cut to 200 characters, so a 250-character caption keeps its first
     * 200.
     */
    void showResults() {
        imagelist.removeAll(Arrays.asList(null,""));
        videolist.removeAll(Arrays.asList(null,""));
        m3u8list.removeAll(Arrays.asList(null,""));
        ArrayList<String> imgList = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int i = 0; i< imagelist.size(); i++){
                if (imagelist.get(i).toLowerCase().startsWith("http"))
                    imgList.add(AAllinone.xmlCharacterConverter(imagelist.get(i)));
            }
        }
        imagelist = imgList;
        ArrayList<String> vidList = new ArrayList<>();
        for (int i = 0; i< videolist.size(); i++){
            if (videolist.get(i).toLowerCase().startsWith("http"))
                vidList.add(videolist.get(i));
        }
        videolist = vidList;
        ArrayList<String> m3u8 = new ArrayList<>();
        for (int i = 0; i< m3u8list.size(); i++){
            if (m3u8list.get(i).toLowerCase().startsWith("http"))
                m3u8.add(m3u8list.get(i));
        }
        m3u8list = m3u8;
        // The progress dialog closes before either outcome, so the dialog and the toast never
        // appear under it.
        if (prgDialog != null && prgDialog.isShowing()){
            prgDialog.dismiss();
        }
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            ANewDownloadDialog processFragment = new ANewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imageList", imagelist);
            bundle.putStringArrayList("videoList", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            if (desc.length() > 200) desc = desc.substring(0,200);
            bundle.putString("desc", desc);
            processFragment.setArguments(bundle);
            // show() can throw once the activity state is saved. The retry adds the dialog with state
            // loss allowed, and a second failure only shows a toast.
            try {
                processFragment.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(processFragment, "fragment_info").commitAllowingStateLoss();
                } catch (Exception e1){
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }  else{
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Handles a shared address delivered to an existing instance; any exception is
            // swallowed so resuming continues to the pending-result check.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(AWebtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e){
            e.getStackTrace();
        }
        // Show a result that arrived while the activity was stopped
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // active and resultsPending belong to this instance, so a fetch from a screen that is gone
        // never shows here.
        active = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // From here until onStart, readers defer their results through resultsPending instead of
        // opening the dialog.
        active = false;
    }
}
