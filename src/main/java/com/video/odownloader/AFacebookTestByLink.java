/*
 * Takes a link that is typed, pasted or shared into this screen and fetches that page's HTML off
 * the main thread. It pulls the og:video and og:image meta content values and a caption value out
 * with regular expressions, then hands the filtered links to an ANewDownloadDialog. Every entry
 * point (the editor action, the two buttons, and a sharedurl extra in onCreate or onResume) shows
 * the progress dialog and then calls loadPage, which resets the results and starts HtmlLoader.
 * HtmlLoader stores what it parsed in the activity's fields and calls showResults only while
 * active is true; otherwise it sets resultsPending, and onResume shows the results later.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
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

import outil.AAllinone;
import outil.AWebtools;

public class AFacebookTestByLink extends AppCompatActivity {
    EditText textField;

    Button paste;
    Button btnshow;
    TextView example;
    ProgressDialog prgDialog;
    /**
     * Raw text of the last fetched page; it is "" when the fetch failed, so every pattern then
     * finds nothing.
     */
    String html = "";
    String desc = "";

    String url = "";
    /**
     * The three result lists are cleared by loadPage, replaced by HtmlLoader and then replaced
     * again by showResults with filtered copies, so no other object should keep a reference to
     * them.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();

    /**
     * Fetches strings[0] with the method named in strings[1], in any letter case, sending
     * strings[2] as the body for post, and returns the body as one string. Any failure while
     * connecting or reading yields "", because no partial response is returned.
     */
    private class HtmlLoader extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            StringBuilder res = new StringBuilder();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestMethod(strings[1].toUpperCase());
                httpcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpcon.setUseCaches(false);
                httpcon.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // Asking for the status code sends the request; the body is read later from the
                // same connection.
                int status = httpcon.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 lead to one manual re-request to the Location header,
                // which covers redirects the automatic follow leaves unanswered, such as a switch
                // between http and https. A second redirect is not followed.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    String newUrl = httpcon.getHeaderField("Location");
                    httpcon = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpcon.setRequestMethod(strings[1].toUpperCase());
                    // These 5.5 second timeouts apply only to the redirected connection; the first
                    // request uses the connection defaults.
                    httpcon.setReadTimeout(5500);
                    httpcon.setConnectTimeout(5500);
                    httpcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpcon.setUseCaches(false);
                    httpcon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                String output;
                // For post the body must be written before the input stream is opened. Post
                // response lines are joined with no separator, while the get branch below keeps a
                // newline after each line.
                if (strings[1].toLowerCase().equals("post")) {
                    try {

                        httpcon.setDoOutput(true);
                        DataOutputStream dos = new DataOutputStream(httpcon.getOutputStream());
                        dos.writeBytes(strings[2]);
                        dos.flush();
                        dos.close();
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                        while ((output = br.readLine()) != null) {
                            res.append(output);
                        }
                        br.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpcon.disconnect();
                    }
                } else {
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                        while ((output = br.readLine()) != null) {
                            res.append(output);
                            res.append("\n");
                        }
                        br.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpcon.disconnect();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("async_0", "doInBackground: " + res.toString());
            return res.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so writing the activity's fields and showing UI here is
            // allowed.
            html = result;


            videolist = AAllinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = AAllinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            // The caption is taken from a JSON-style "caption": "..." pair; an escaped quote
            // inside it ends the match early.
            desc = AAllinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");

            // The dialog can only be shown while the activity is visible; otherwise showResults is
            // deferred to onResume through resultsPending.
            if (active) {


                if (counter != 5)
                    counter++;
                showResults();

            } else
                resultsPending = true;



        }
    }

    /**
     * Clearing the lists and desc first means a failed or rejected load can never show the
     * previous link's results.
     */
    void loadPage() {
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The URL is rebuilt from the text field, so the url value the callers set just before
        // this call is overwritten here.
        url = AWebtools.builderURL(textField.getText().toString());
        if (AAllinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = AAllinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The empty third argument is unused for a get request.
            new HtmlLoader().execute(url, "get", "");

        }


    }


    static int counter = 5;
    //true while the activity is visible to the user
    boolean active;
    //true if the task finished while the activity was not visible, so the dialog is shown on resume
    boolean resultsPending;


    void showResults() {
        // removeAll with this list drops every null and every "" entry, wherever they occur.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> imagelist1 = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int v = 0; v < imagelist.size(); v++)
                if (imagelist.get(v).toLowerCase().startsWith("http"))

                    imagelist1.add(AAllinone.xmlCharacterConverter(imagelist.get(v)));
        }

        imagelist = imagelist1;

        ArrayList<String> videolist1 = new ArrayList<>();
        for (int v = 0; v < videolist.size(); v++)
            if (videolist.get(v).toLowerCase().startsWith("http"))

                videolist1.add(videolist.get(v));

        videolist = videolist1;

        ArrayList<String> m3u8list1 = new ArrayList<>();
        for (int v = 0; v < m3u8list.size(); v++)
            if (m3u8list.get(v).toLowerCase().startsWith("http"))

                m3u8list1.add(m3u8list.get(v));

        m3u8list = m3u8list1;


        // Dismissing the dialog here closes it on both the empty-result and the dialog paths.
        if (prgDialog != null && prgDialog.isShowing())
            prgDialog.dismiss();

        if (videolist.size() <= 0 && imagelist.size() <= 0 && m3u8list.size() <= 0) {

            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            ANewDownloadDialog dialog = new ANewDownloadDialog();
            Bundle bundle = new Bundle();

            bundle.putStringArrayList("imageList", imagelist);
            bundle.putStringArrayList("videoList", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // The caption is cut to its first 200 characters before it goes into the bundle.
            if (desc.length() > 200)
                desc = desc.substring(0, 200);
            bundle.putString("desc", desc);
            dialog.setArguments(bundle);
            // show() can throw once the activity state has been saved. The fallback adds the same
            // dialog with commitAllowingStateLoss, and only a second failure reaches the user as a
            // toast.
            try {
                dialog.show(fm, "fragment_info");
            } catch (Exception e) {

                try {
                    fm.beginTransaction().add(dialog, "fragment_info").commitAllowingStateLoss();
                } catch (Exception e2) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
//get title activity name
            getSupportActionBar().setTitle(this.getClass().getSimpleName());
//get the button backpress
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }
        example = findViewById(R.id.example);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The flag overload of Html.fromHtml exists only from API 24, so older versions use
            // the one-argument form.
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Instagram.com/p/XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));  // for 24 api and more
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Instagram.com/p/XXXXXXXX"));
        }


        textField = findViewById(R.id.webobo);

        paste = findViewById(R.id.btndl);

        btnshow = findViewById(R.id.btnshow);

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        // An empty field starts nothing. Returning false leaves the editor's default action
        // handling in place.
        textField.setOnEditorActionListener((view, id, event) -> {
            if (!view.getText().toString().isEmpty()) {
                url = AWebtools.builderURL(view.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();

                loadPage();
            }

            return false;
        });


        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The clipboard text is normalised by builderURL before it is put in the field,
                // and loadPage reads it back from the field.
                textField.setText(AWebtools.builderURL(AAllinone.pasteText(AFacebookTestByLink.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();

                loadPage();
            }
        });

        btnshow.setOnClickListener(v -> {
            // mis-clicking prevention, using threshold of 2000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            url = AWebtools.builderURL(textField.getText().toString());
            prgDialog.setMessage("Loading...");
            prgDialog.show();

            loadPage();
        });
        //this is for sharing from another app

        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(AWebtools.builderURL(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            loadPage();
            // Removing the extra after starting the load stops onResume, which checks the same
            // extra, from loading the same link a second time.
            getIntent().removeExtra("sharedurl");
        }
    }

    /**
     * Starts at 0, so the first press is measured against the time since boot.
     */
    private long mLastClickTime = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_instagram_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
//close the keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            case R.id.go:
                // Asks AAllinone.runApp to launch the package named here.
                AAllinone.runApp("com.Instagram.android", getApplicationContext());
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
        // Results that arrived while the screen was stopped are shown once, and the flag is
        // cleared first so they are not shown twice.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }

    }

    //The active state If the activity is visible to the user
    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    //The pause state If the activity is not visible to the user
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
}
