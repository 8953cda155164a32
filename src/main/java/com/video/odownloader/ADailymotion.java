/*
 * Takes a Dailymotion page link from the text field, the paste button, the show button or a
 * "sharedurl" intent extra, fetches that page on a background AsyncTask and scrapes the HTML for a
 * thumbnail, a description and mp4 links. Every entry path shows the progress dialog and calls
 * loadPage, which resets the results and starts PageLoadTask. onPostExecute fills the lists, then
 * either calls showResults at once or, while the screen is stopped, sets resultsPending so that
 * onResume shows them later. showResults keeps only http links and hands the lists and description
 * to ANewDownloadDialog in a Bundle.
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

public class ADailymotion extends BaseActivity {
    ProgressDialog prgDialog;
    /**
     * Raw text of the last fetched page. onPostExecute overwrites it and scrapes it for every
     * result.
     */
    String html = "";
    String desc = "";
    String url = "";
    static int counter = 5;
    TextView example;
    EditText textField;
    Button paste, btnshow;
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * Set when a fetch finishes while active is false. onResume consumes it.
     */
    boolean resultsPending = false;
    /**
     * Shared by the paste and show buttons. A click on either within 2000 ms of the last accepted
     * click on either is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * True between onStart and onStop. It decides whether onPostExecute shows results now or
     * defers them.
     */
    boolean active = false;

    /**
     * Reads the link from textField, not from the url field, and completes it as builderURL does.
     * So every caller puts its text into textField first, or the text is already there.
     */
    void loadPage(){
        // Clearing the lists and desc here keeps results from an earlier link out of this one.
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc="";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url=AWebtools.builderURL(textField.getText().toString());
        if (!AAllinone.getRegexBack(url,"(http(s)?:\\/\\/[^\\s\"']+)").isEmpty())
        url = AAllinone.getRegexBack(url,"(http(s)?:\\/\\/[^\\s\"']+)");
        else{
            if (prgDialog!=null && prgDialog.isShowing()) { prgDialog.dismiss(); }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
            return;
        }
        // The arguments are url, method and body. "get" selects the branch in doInBackground that
        // keeps line breaks, and the empty body is not sent.
        new PageLoadTask().execute(url,"get","");
    }

    void showResults(){
        // onPostExecute adds the og:image match even when it is empty, so blank entries are
        // removed before filtering.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null,""));
        ArrayList<String> httpImages = new ArrayList<>();
        // Only image links go through xmlCharacterConverter here. Video links from the og:video
        // fallback were converted with the whole page, and quality-JSON links are kept as parsed.
        if (imagelist.size() > 0) {
            for (int ik = 0; ik < imagelist.size(); ik++) {
                if (imagelist.get(ik).toLowerCase().startsWith("http")) {
                    httpImages.add(AAllinone.xmlCharacterConverter(imagelist.get(ik)));
                }
            }
            imagelist = httpImages;
        }
        ArrayList<String> httpVideos = new ArrayList<>();
        for (int ik = 0; ik < videolist.size(); ik++) {
            if (videolist.get(ik).toLowerCase().startsWith("http")) {
                httpVideos.add(videolist.get(ik));
            }
        }
        videolist=httpVideos;
        ArrayList<String> httpM3u8s = new ArrayList<>();
        for (int ik = 0; ik < m3u8list.size(); ik++) {
            if (m3u8list.get(ik).toLowerCase().startsWith("http")) {
                httpM3u8s.add(m3u8list.get(ik));
            }
        }
        m3u8list=httpM3u8s;
        if (prgDialog!=null && prgDialog.isShowing()) { prgDialog.dismiss(); }
        // The dialog opens when any list has at least one link, so a page with a thumbnail but no
        // video still opens it.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size()>0) {
            FragmentManager fm = getSupportFragmentManager();
            ANewDownloadDialog dialog = new ANewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imageList", imagelist);
            bundle.putStringArrayList("videoList", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // A description of 250 characters keeps characters 0 to 199.
            if (desc.length() > 200)
                desc= desc.substring(0, 200);
            bundle.putString("desc", desc);
            dialog.setArguments(bundle);
            // show() can throw once the activity state is saved. One retry adds the dialog allowing
            // state loss, then a toast if that also fails.
            try {
                dialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(dialog, "fragment_info").commitAllowingStateLoss();
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_dailymotion);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_dailymotion));
            getSupportActionBar().setHomeButtonEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.daily));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }
        initGoneTextView();
        example = findViewById(R.id.example);
        // The fromHtml overload that takes a flag exists only from API 24 (N). Older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.Dailymotion.com/video/XXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.Dailymotion.com/video/XXXX"));
        }
        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // Cannot be dismissed by the user. loadPage and showResults are the only places
        // that close it.
        prgDialog.setCancelable(false);
        // Runs for any editor action while the field has text. Returning false lets the keyboard's
        // default handling continue.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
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
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                textField.setText(AWebtools.builderURL(AAllinone.pasteText(ADailymotion.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();
            }
        });
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Removing the extra after loading stops onResume, which checks the same extra, from
        // fetching the link a second time right after onCreate.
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
        getMenuInflater().inflate(R.menu.a_dailymotion_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard before finish() so it does not stay on screen over the
                // previous activity.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            case R.id.go:
                AAllinone.runApp("com.Dailymotion.Dailymotion", getApplicationContext());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Same shared-link handling as onCreate. Because onCreate removes the extra, this runs
            // only when the intent carries the extra again.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(AWebtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // A fetch that finished while the screen was stopped left resultsPending set. The flag is
        // cleared before showing so the results appear once.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }
    }

    /**
     * Fetches params[0] with method params[1] and, for post, sends body params[2]. It returns the
     * response text, or an empty string for the failures caught here.
     */
    private class PageLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod(params[1].toUpperCase());
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpConn.setUseCaches(false);
                httpConn.setInstanceFollowRedirects(true);
                // setFollowRedirects is static and sets the default for every HttpURLConnection
                // created afterward, not just this one.
                httpConn.setFollowRedirects(true);
                // getResponseCode sends the request. A 301, 302 or 303 still seen here is followed
                // by hand once, because HttpURLConnection does not follow a redirect that changes
                // protocol, such as http to https.
                int status = httpConn.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    String newUrl = httpConn.getHeaderField("Location");
                    httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpConn.setRequestMethod(params[1].toUpperCase());
                    // The 5500 ms timeouts are set only on the redirected connection. The first
                    // request uses the connection defaults.
                    httpConn.setReadTimeout(5500);
                    httpConn.setConnectTimeout(5500);
                    httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpConn.setUseCaches(false);
                    httpConn.setInstanceFollowRedirects(true);
                    httpConn.setFollowRedirects(true);
                }
                // The post branch joins lines with no separator, while the get branch below
                // appends "\n" after each line.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        httpConn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(httpConn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(httpConn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                            result.append("\n");
                        }
                        reader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            // og:image is the page thumbnail and og:description becomes desc. Either may be empty
            // when the tag is absent.
            imagelist.add(AAllinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\""));
            desc = AAllinone.getRegexBack(html, "property=\"og:description\" content=\"([^\"]+)\"");
            // The lazy group stops at the first "}]}", which the pattern consumes, so it is added
            // back. For example, {"240":[{"url":"u1"}],"380":[{"url":"u2"}]} is cut just before
            // the final "}]}" and closed again, because "}]," between arrays does not match. Since
            // "." does not cross line breaks, the whole object has to sit on one line.
            String qualities = AAllinone.getRegexBack(html,"\"qualities\":((.+?))\\}\\]\\}");
            if (!qualities.isEmpty())
                qualities = qualities+"}]}";
            try{
                // An empty qualities string makes new JSONObject throw JSONException, which skips
                // straight to the og:video fallback.
                JSONObject jObj = new JSONObject(qualities);
                // Each key maps to an array of objects with a "url". Only urls containing ".mp4"
                // are kept. An entry without "url" throws, which ends the whole loop.
                for(int j=0;j<jObj.length();j++){
                    JSONArray qualityLinks = jObj.getJSONArray(jObj.names().get(j).toString());
                    for(int k=0;k<qualityLinks.length();k++){
                        JSONObject jdata = qualityLinks.getJSONObject(k);
                        String videoUrl = jdata.getString("url");
                        if (videoUrl.contains(".mp4")){
                            videolist.add(videoUrl);
                        }
                    }
                }
            }catch (JSONException jsonE){
                jsonE.getStackTrace();
            }
            if (videolist.size()==0) {
                videolist = AAllinone.getRegexBackArray(AAllinone.xmlCharacterConverter(html), "property=\"og:video:url\" content=\"([^\"]+)\"");
                for (int j=0; j<videolist.size();j++){
                    videolist.set(j,videolist.get(j).replace("\\",""));
                }
            }
            if (active) {
                if (counter != 5)
                    counter = counter + 1;
                showResults();
            } else {
                resultsPending = true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each instance keeps its own flag, so a fetch from a screen that is gone never shows here.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A fetch that finishes after this point only sets resultsPending, so no fragment dialog
        // is opened while the activity is stopped.
        active = false;
    }
}
