/*
 * Tests the per-site link screens against a local HttpServer on a free loopback port that answers
 * GET paths from PAGES, echoes POST bodies and delays any path under /slow. open hands a screen
 * its text in one of the ways a user would, and result pumps the main looper until the screen
 * either adds the fragment tagged fragment_info, whose arguments carry the found video, image and
 * m3u8 lists and the description, or shows a toast. The hits counter counts every request the
 * server gets. server, base and hits are static and set up once per class, so request counts are
 * compared as differences.
 */
package com.video.odownloader;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import outil.ATaskAsyncRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ALinkScreensTest {

    /**
     * Media URLs the pages point to; the tests only compare them with what the screens extract and
     * never fetch them.
     */
    static final String M = "http://127.0.0.1/m/";
    /**
     * Each page gives its media in another form: og meta tags with &amp; left escaped, a JSON
     * qualities block with escaped slashes, an og:video:url tag, a tumblr feed type with a
     * twitter:player:stream tag, and a page with no media at all.
     */
    static final Map<String, String> PAGES = Map.of(
            "/post", "<meta property=\"og:video\" content=\"" + M + "v.mp4\">\n"
                    + "<meta property=\"og:image\" content=\"" + M + "i.jpg?w=1&amp;h=2\">\n\"caption\": \"A post\"",
            "/daily", "<meta property=\"og:image\" content=\"" + M + "d.jpg\"><meta property=\"og:description\" content=\"Daily\">\n"
                    + "var c = {\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + M + "d.m3u8\"}],"
                    + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"http:\\/\\/127.0.0.1\\/m\\/d380.mp4\"}]}};",
            "/daily2", "<meta property=\"og:video:url\" content=\"http:\\/\\/127.0.0.1\\/m\\/f.mp4?a=1&amp;b=2\">",
            "/tumblr", "<meta property=\"og:type\" content=\"tumblr-feed:video\"><meta property=\"og:image\" content=\"" + M + "t.jpg\">\n"
                    + "<meta property=\"twitter:player:stream\" content=\"" + M + "t.mp4\">",
            "/none", "<html><title>nothing here</title></html>");
    static HttpServer server;
    static String base;
    static AtomicInteger hits = new AtomicInteger();

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 asks the system for any free port, read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            // /slow/daily waits 500 ms and then strips the five characters of "/slow", serving the
            // /daily page late.
            if (path.startsWith("/slow")) { // answers after half a second
                LockSupport.parkNanos(500_000_000L);
                path = path.substring(5);
            }
            // Any unknown path still gets a 200 with an empty body, so the screen sees a page
            // without media rather than an error.
            byte[] body = ex.getRequestMethod().equals("POST") ? ex.getRequestBody().readAllBytes() // echoed
                    : PAGES.getOrDefault(path, "").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Opens the screen and hands it the text the way a user does: shared, paste, enter or show. */
    static AppCompatActivity open(Class<? extends AppCompatActivity> screen, String how, String text) {
        // Clears earlier toasts so result does not take an old one as this screen's answer.
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Only "shared" puts the text in the sharedurl extra; the other ways act after the screen
        // is up, and any other value just opens it.
        if (how.equals("shared"))
            intent.putExtra("sharedurl", text);
        AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the buttons' 2 s guard
        EditText field = activity.findViewById(R.id.webobo);
        // paste puts the text on the clipboard and taps the download button, enter sends the GO
        // editor action, show fills the field and taps the show button.
        if (how.equals("paste")) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
            activity.findViewById(R.id.btndl).performClick();
        } else if (how.equals("enter")) {
            field.setText(text);
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
        } else if (how.equals("show")) {
            field.setText(text);
            activity.findViewById(R.id.btnshow).performClick();
        }
        return activity;
    }

    /** The dialog the screen opened, or null once it showed a toast instead. */
    static Fragment result(AppCompatActivity activity) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; the looper is idled first so results posted by
        // the background fetch are handled before checking.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
            if (dialog != null || ShadowToast.getLatestToast() != null)
                return dialog;
            Thread.sleep(50);
        }
        fail("the screen gave no result");
        return null;
    }

    @Test
    public void eachScreenFindsTheMediaOfAPage() throws Exception {
        // Seven screens, each fed the same /post page in a different way; the "look: " prefix
        // checks that the link is cut out of surrounding text.
        Object[][] runs = {{AInsApi.class, "shared"}, {AFacebookTestByLink.class, "paste"}, {ATweetApi.class, "enter"},
                {APinterest.class, "show"}, {AVimeo.class, "shared"}, {AVine.class, "paste"}, {AKeek.class, "enter"}};
        for (Object[] run : runs) {
            AppCompatActivity activity = open((Class<? extends AppCompatActivity>) run[0], (String) run[1], "look: " + base + "/post");
            Bundle args = result(activity).getArguments();
            // The class name as assertion message tells which screen failed.
            assertEquals(run[0].toString(), Arrays.asList(M + "v.mp4"), args.getStringArrayList("videoList"));
            // The &amp; in the og:image value must come back as a plain &.
            assertEquals(Arrays.asList(M + "i.jpg?w=1&h=2"), args.getStringArrayList("imageList"));
            assertEquals("A post", args.getString("desc"));
        }
        // The Twitter screen's go menu item starts the store page for the Twitter app.
        AppCompatActivity twitter = open(ATweetApi.class, "", "");
        shadowOf(twitter).clickMenuItem(R.id.go);
        assertEquals(Uri.parse("market://details?id=com.twitter.android"), shadowOf(twitter).getNextStartedActivity().getData());
    }

    @Test
    public void dailymotionReadsItsQualitiesElseOgVideoUrl() throws Exception {
        // The mp4 under the 380 quality is taken with its escaped slashes undone, and the auto
        // m3u8 is not put in the video list.
        Bundle args = result(open(ADailymotion.class, "show", base + "/daily")).getArguments();
        assertEquals(Arrays.asList(M + "d380.mp4"), args.getStringArrayList("videoList"));
        assertEquals(Arrays.asList(M + "d.jpg"), args.getStringArrayList("imageList"));
        assertEquals("Daily", args.getString("desc"));

        // A page without a qualities block falls back to og:video:url; with no og:image the image
        // list is empty rather than missing.
        args = result(open(ADailymotion.class, "shared", base + "/daily2")).getArguments();
        assertEquals(Arrays.asList(M + "f.mp4?a=1&b=2"), args.getStringArrayList("videoList"));
        assertEquals(Collections.emptyList(), args.getStringArrayList("imageList"));
    }

    @Test
    public void aLinkTypedWithoutItsSchemeIsCompletedAndFetched() throws Exception {
        // The .invalid host never resolves, so a scheme must have been added and a fetch tried:
        // the answer is the no-result toast, not the bad-link toast seen in the last test below.
        Object[][] runs = {{ADailymotion.class, "show"}, {AFacebookTestByLink.class, "enter"}, {ATumblr.class, "show"}, {AInsApi.class, "show"}};
        for (Object[] run : runs) {
            assertNull(result(open((Class<? extends AppCompatActivity>) run[0], (String) run[1], "www.example.invalid/video/1")));
            assertEquals(run[0].toString(), "There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFetchThatEndsAfterTheScreenIsRecreatedIsNotShownOnTheOldScreen() throws Exception {
        ShadowToast.reset();
        // The /slow path makes the response arrive after recreate has replaced the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADailymotion.class).putExtra("sharedurl", base + "/slow/daily");
        ActivityController<ADailymotion> screen = Robolectric.buildActivity(ADailymotion.class, intent).setup();
        ADailymotion old = screen.get();
        screen.recreate();
        // Waits until the old screen has received its page, up to about 10 s.
        for (int i = 0; i < 200 && old.html.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The old screen keeps its results pending and shows no toast, so nothing is drawn on a
        // screen that is no longer in use.
        assertTrue(old.resultsPending);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tumblrVideoPageWithoutEmbedNeedsNoSecondFetch() throws Exception {
        // A tumblr video page whose stream is given directly must cost exactly one request.
        int before = hits.get();
        Bundle args = result(open(ATumblr.class, "enter", base + "/tumblr")).getArguments();
        assertEquals(Arrays.asList(M + "t.mp4"), args.getStringArrayList("videoList"));
        assertEquals(Arrays.asList(M + "t.jpg"), args.getStringArrayList("imageList"));
        assertEquals(before + 1, hits.get());
    }

    @Test
    public void dialogStepDropsEmptyAndNonHttpEntriesAndCutsTheText() throws Exception {
        AInsApi activity = (AInsApi) open(AInsApi.class, "", "");
        // A list mixing empty, null, non-http and upper-case HTTP entries: only entries whose
        // scheme is http or https, in any case, survive.
        activity.videolist = new ArrayList<>(Arrays.asList("", null, "ftp://h/v.mp4", "HTTP://h/v.mp4"));
        // A relative path is dropped and &amp; is unescaped.
        activity.imagelist = new ArrayList<>(Arrays.asList("/i.jpg", "http://h/i.jpg?a=1&amp;b=2"));
        activity.m3u8list = new ArrayList<>(Arrays.asList("", "https://h/s.m3u8"));
        // 30 copies of a ten-character string make 300 characters, which must be cut to the first
        // 200.
        String text = String.join("", Collections.nCopies(30, "0123456789"));
        activity.desc = text;
        activity.showResults();
        Bundle args = result(activity).getArguments();
        assertEquals(Arrays.asList("HTTP://h/v.mp4"), args.getStringArrayList("videoList"));
        assertEquals(Arrays.asList("http://h/i.jpg?a=1&b=2"), args.getStringArrayList("imageList"));
        assertEquals(Arrays.asList("https://h/s.m3u8"), args.getStringArrayList("m3u8list"));
        assertEquals(text.substring(0, 200), args.getString("desc"));
    }

    @Test
    public void textWithoutLinkOrPageWithoutMediaEndsInAMessage() throws Exception {
        // Text with no link gives the check-url toast before any fetch; a page without media gives
        // the no-result toast.
        assertNull(result(open(AVimeo.class, "show", "no link here")));
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        assertNull(result(open(AFacebookTestByLink.class, "enter", base + "/none")));
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostSendsItsBodyAndHandsBackTheAnswer() throws Exception {
        Object[] answer = new Object[1];
        // The callback stores message.obj and returns true once it is non-null; the body must come
        // back unchanged through the echoing POST path.
        new ATaskAsyncRequest(new Handler(Looper.getMainLooper(), message -> (answer[0] = message.obj) != null), 7)
                .runAsync(base + "/echo", "post", "q=1&r=2");
        // Up to about 10 s of looper idles for the posted answer to arrive.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("q=1&r=2", answer[0]);
    }

    @Test
    public void dialogPreviewsAndDownloadsEachItem() throws Exception {
        // Downloads go to a videos folder under the app files, with the download notification
        // setting off, which the request below must reflect as hidden visibility.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_dir), dir.getPath())
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_notificationdownloader), false).commit();
        AppCompatActivity activity = open(AInsApi.class, "shared", base + "/post");
        // In the items view, child 0 holds the description, child 1 the video and child 2 the
        // image.
        ViewGroup items = result(activity).getView().findViewById(R.id.items);
        assertEquals("A post", ((TextView) items.findViewById(R.id.desc)).getText().toString());

        items.getChildAt(1).findViewById(R.id.preview).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(M + "v.mp4", started.getStringExtra("vid"));
        items.getChildAt(2).findViewById(R.id.preview).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADImageView.class.getName(), started.getComponent().getClassName());
        assertEquals(M + "i.jpg?w=1&h=2", started.getStringExtra("src"));

        items.getChildAt(1).findViewById(R.id.download).performClick();
        // The newest id in the static list belongs to this tap.
        long id = AMainActivity.downloadid.get(AMainActivity.downloadid.size() - 1);
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        String target = shadowOf(request).getDestination().getPath();
        // The file must sit directly in the chosen folder and keep the .mp4 extension.
        assertTrue(target, target.startsWith(dir.getPath() + "/") && target.endsWith(".mp4"));
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
    }
}
