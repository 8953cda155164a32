/*
 * An activity that takes a page link from the text field, the clipboard or a shared intent,
 * fetches that page on a background task and offers the video and image links it finds in a
 * download dialog. Every entry point sets the text, shows the progress dialog and calls loadPage.
 * loadPage clears earlier results, pulls the first http(s) address out of the text and starts a
 * PageLoader. PageLoader reads the page and writes og:video and og:image values and a caption into
 * the activity fields, then hands off to showResults, which filters them and opens the dialog. The
 * flags set in onStart and onStop hold that dialog back until the activity is visible again, and
 * onResume then shows it.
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
import android.text.Html;
import android.util.Log;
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

import outil.AAllinone;
import outil.AWebtools;

public class AInsApi extends BaseActivity {

    EditText textField;
    Button paste, btnshow;
    TextView example;
    ProgressDialog prgDialog;
    /**
     * html, desc and url are written by both the UI thread handlers and PageLoader.onPostExecute,
     * and read later by showResults.
     */
    String html = "", desc = "", url = "";
    /**
     * showResults replaces these lists with filtered copies, and those copies go into the dialog's
     * Bundle.
     */
    ArrayList<String> videolist = new ArrayList<>(), imagelist = new ArrayList<>(), m3u8list = new ArrayList<>();
    /**
     * Both buttons share this timestamp, so one debounce window covers paste and show together.
     */
    private long mLastClickTime = 0;
    // The subclasses (ATweetApi, APinterest, AVimeo, AVine, AKeek) set their own site here.
    int title = R.string.mn_instaapi, color = R.color.insta;
    /**
     * sample follows "Example:" in the hint text; app is the package that the menu item go
     * launches.
     */
    String sample = "https://www.Instagram.com/p/XXXXXXXX", app = "com.Instagram.android";


    /**
     * Takes (address, method, body) as parameters; the body is written only for post. The returned
     * string reaches onPostExecute on the main thread.
     */
    private class PageLoader extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            // The thread policy applies only to the worker thread this task runs on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder result = new StringBuilder();
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Method names are upper-cased because HttpURLConnection rejects lower-case ones,
                // and loadPage passes "get".
                urlConnection.setRequestMethod(strings[1].toUpperCase());
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // getResponseCode sends the request. Only 301, 302 and 303 count as redirects
                // here.
                int responseCode = urlConnection.getResponseCode();
                boolean redirect = false;
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                // One redirect is followed by opening a fresh connection to the Location header.
                // The 5500 ms read and connect timeouts are set only on this second connection. A
                // relative Location makes new URL throw, and the outer catch then ends the task
                // with an empty result.
                if (redirect) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    url = new URL(newUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod(strings[1].toUpperCase());
                    urlConnection.setReadTimeout(5500);
                    urlConnection.setConnectTimeout(5500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // post writes strings[2] as raw bytes and joins response lines with no separator,
                // while get keeps a newline after each line. A failure while writing or reading
                // returns "" at once, and finally disconnects in both cases.
                if (strings[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.writeBytes(strings[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                            result.append("\n");
                        }
                        in.close();

                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException e) {
                // Failures before reading, such as a malformed address or a failed response code,
                // are only printed; the method then returns the still-empty builder.
                e.printStackTrace();
            }
            // Logs the whole page body at error level under the tag async_0.
            Log.e("async_0", "doInBackground: " + result.toString());
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            html = s;
            // The patterns expect meta tags with property before content, both in double quotes.
            // The caption comes from a quoted "caption" key in the page text.
            videolist = AAllinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = AAllinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            desc = AAllinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");



            // The dialog is shown only while the activity is between onStart and onStop. Otherwise
            // resultsPending is set and onResume shows it later, because showing a fragment after
            // the state is saved can throw. The static counter rises by one per shown result until
            // it reaches 5.
            if (active)
                if (AInsApi.counter != 5) {
                    AInsApi.counter++;
                    showResults();
                } else {
                    showResults();
                }
            else
                resultsPending = true;
        }


    }

    /**
     * Earlier results are cleared first, so a failed load cannot show the previous link's media.
     * url is reread from the text field here and completed as builderURL does, which replaces any
     * value the callers assigned.
     */
    void loadPage() {

        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        // Hides the keyboard for whichever view holds focus, if any.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = AWebtools.builderURL(textField.getText().toString());
        if (AAllinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing())
                prgDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = AAllinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            new PageLoader().execute(url, "get", "");
        }

    }

    void showResults() {

        // removeAll with this list drops every null and every empty entry, not only the first.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> newList = new ArrayList<>();

        // Only entries that start with http, in any case, are kept. Kept image links also pass
        // through xmlCharacterConverter; video and m3u8 links are kept unchanged.
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http"))
                    newList.add(AAllinone.xmlCharacterConverter(imagelist.get(i)));
            }
        }
        imagelist = newList;

        ArrayList<String> newList3 = new ArrayList<>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http"))
                newList3.add(videolist.get(i));
        }
        videolist = newList3;


        ArrayList<String> newList2 = new ArrayList<>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http"))
                newList2.add(m3u8list.get(i));
        }
        m3u8list = newList2;


        // The progress dialog is dismissed whether or not anything was found.
        if (prgDialog != null && prgDialog.isShowing())
            prgDialog.dismiss();

        // The dialog opens if at least one list is non-empty; otherwise a toast asks for another
        // link.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            ANewDownloadDialog dialog = new ANewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imageList", imagelist);
            bundle.putStringArrayList("videoList", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // The description is cut to its first 200 characters, and the shortened value also
            // stays in the desc field.
            if (desc.length() > 200)
                desc = desc.substring(0, 200);
            bundle.putString("desc", desc);
            dialog.setArguments(bundle);
            // If show throws, the dialog is added once more in a transaction that allows state
            // loss. A second failure only shows a toast.
            try {
                dialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(dialog, "fragment_info").commitAllowingStateLoss();
                } catch (Exception ee) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }


        } else {

            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_insta);
        // The action bar takes its title and background from the title and color fields.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(title));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, color)));

        }


        initGoneTextView();
        example = findViewById(R.id.example);

        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + sample, Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + sample));
        }


        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);
        // The dialog cannot be cancelled, so only loadPage on a bad link or showResults closes it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);


        // Empty text is ignored. Returning false leaves the editor action unconsumed, so its
        // default handling still runs.
        textField.setOnEditorActionListener((v, id, event) -> {
            if (!v.getText().toString().isEmpty()) {
                url = AWebtools.builderURL(v.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                loadPage();
            }
            return false;
        });


        paste.setOnClickListener(view -> {
            // Clicks within 2000 ms of the last accepted one are dropped. Example: accepted at
            // 10,000 ms elapsed; a click at 11,500 gives 1500 < 2000 and is ignored; a click at
            // 12,100 gives 2100 and runs.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // The clipboard text, after builderURL, replaces the field, and loadPage then reads it
            // back from the field.
            textField.setText(AWebtools.builderURL(AAllinone.pasteText(AInsApi.this)));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            loadPage();

        });

        btnshow.setOnClickListener((View view2) -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            url = AWebtools.builderURL(textField.getText().toString());
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            loadPage();

        });


        // The extra is removed after loading so that onResume, which runs after onCreate, does not
        // load the same link again.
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
        menuInflater.inflate(R.menu.a_instagram_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Going up hides the keyboard before closing the activity.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.go:
                AAllinone.runApp(app, getApplicationContext());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // true marks the home and go items as handled; other items go to the superclass.
        return true;

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // Handles a shared link still present on the intent at resume time. Any exception here
            // is swallowed.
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

        // active was set in onStart, which runs before onResume, so results held back while
        // stopped are shown now.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }

    }


    /**
     * counter is static, so every instance of this activity shares it; active and resultsPending
     * belong to this instance.
     */
    static int counter = 5;
    boolean active = false;
    boolean resultsPending = false;


    @Override
    protected void onStart() {
        super.onStart();
        // From here until onStop, onPostExecute may show the dialog directly.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, a finished load only sets resultsPending.
        active = false;


    }

}
