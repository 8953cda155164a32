/*
 * Tests the launch path and the main screen. start builds ASharedFile from an intent, idles the
 * main looper so it can load the config and start AMainActivity, then builds that activity from
 * the intent it started. reset clears AConfigUtils' static config and interstitial and
 * ASharedFile.url before each test, and storeConfig writes a JSON config file under the app's
 * files directory for the config load to read, so it must run before start. The tests cover
 * first-run settings, the service grid, drawer and menu targets, the rating prompt, routing of
 * shared links and the fallback for store links.
 */
package com.video.odownloader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import bean.VideoDownload;
import outil.AConfigUtils;
import outil.AGooglePlayUtil;
import seltadex.AFeedbackActivity;
import seltadex.AFeedbackDialogFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These fields are static and live across tests in one JVM, so a config, ad or shared link
        // from an earlier test would otherwise carry over.
        AConfigUtils.videoDownload = null;
        AConfigUtils.interstitialAd = null;
        ASharedFile.url = "";
    }

    // The config object as the Bmob stand-in keeps it: its JSON file under the app's files.
    private void storeConfig(String json) throws Exception {
        File file = new File(app.getFilesDir(), "bmob/VideoDownload/ lfHK777A.json");
        // The folder may not exist on a fresh app directory, and the write needs it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes());
    }

    private static void idle() {
        // One second of looper time lets delayed posts run; ASharedFile starts the next screen
        // after a delay that the warm-start test places between 400 ms and 1.4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Starts the launcher with the intent, as the system does, and then the screen it opens.
    private ActivityController<AMainActivity> start(Intent launch) {
        ASharedFile shared = Robolectric.buildActivity(ASharedFile.class, launch).setup().get();
        idle();
        Intent next = shadowOf(shared).getNextStartedActivity();
        assertEquals(AMainActivity.class.getName(), next.getComponent().getClassName());
        // Building AMainActivity from the started intent carries its extras, such as isFirst and
        // sharedurl, into the screen.
        ActivityController<AMainActivity> main = Robolectric.buildActivity(AMainActivity.class, next).setup();
        idle();
        return main;
    }

    private AMainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN)).get();
    }

    private static void assertOpens(AMainActivity main, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("pref_appname", Context.MODE_PRIVATE);
    }

    @Test
    public void coldStartWithNoStoredConfigUsesDefaultsAndWritesFirstRunSettings() {
        AMainActivity main = start();
        // With no stored config, the first start is flagged isFirst and the defaults apply: ads
        // on, no update prompt, popup probability 5.
        assertTrue(main.getIntent().getBooleanExtra("isFirst", false));
        VideoDownload config = App.getVideoDownload();
        assertTrue(config.isShowAD());
        assertFalse(config.isShowUpdate());
        assertEquals(5, config.getPopupProbability());
        String dir = prefs().getString("pref_dir", "");
        // The download folder defaults to ODownloader under external storage and is created;
        // isFistTime, spelled as in the code, turns false after the first run.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ODownloader").getPath(), dir);
        assertTrue(new File(dir).isDirectory());
        assertFalse(prefs().getBoolean("isFistTime", true));
        assertFalse(prefs().getBoolean("pref_notification", true));
        assertTrue(prefs().getBoolean("pref_notificationdownloader", false));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void storedConfigIsLoadedAndItsForcedUpdatePromptOpensTheStore() throws Exception {
        // A config asking for a forced update must show a dialog that cannot be cancelled, and its
        // positive button opens the store page.
        storeConfig("{\"showAD\":false,\"showUpdate\":true,\"forcedUpdate\":true,\"popupProbability\":7,\"playQuality\":\"M720\"}");
        AMainActivity main = start();
        VideoDownload config = App.getVideoDownload();
        assertFalse(config.isShowAD());
        assertTrue(config.isForcedUpdate());
        assertEquals(7, config.getPopupProbability());
        assertEquals("M720", config.getPlayQuality());
        DialogFragment update = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateAppDialogFromGoogle");
        assertFalse(update.isCancelable());
        ((android.support.v7.app.AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.video.odownloader", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachOnServiceHasATileAndATapOpensItsScreen() {
        AMainActivity main = start();
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // Lays out the grid so view holders exist for all twelve tiles.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 5000);
        // Positions 2 and 3 are both labelled Instagram: the first opens the link screen, the
        // second the AGetaway login flow.
        String[] labels = {"Facebook", "WhatsApp", "Instagram", "Instagram", "Twitter", "Pinterest", "Dailymotion", "Tumblr", "Vimeo", "Vine", "Keek", "Help"};
        Class<?>[] screens = {AFacebookTestByLink.class, AWhatsAppApi.class, AInsApi.class, AGetaway.class, ATweetApi.class, APinterest.class,
                ADailymotion.class, ATumblr.class, AVimeo.class, AVine.class, AKeek.class, AGuideApp.class};
        assertEquals(labels.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < labels.length; i++) {
            RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(i);
            assertEquals(labels[i], ((TextView) tile.itemView.findViewById(R.id.sub_title)).getText().toString());
            // getNextStartedActivity consumes each intent, so every tile's click is checked on its
            // own.
            tile.itemView.performClick();
            assertOpens(main, screens[i]);
        }
    }

    @Test
    public void notificationSettingPostsAnOngoingNotificationThatOpensTheMainScreen() {
        // Marks the first run as done so the notification setting given here is the one the start
        // reads.
        prefs().edit().putBoolean("isFistTime", false).putBoolean("pref_notification", true).commit();
        start();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("ODownloader", shadowOf(notification).getContentTitle());
        // The notification is ongoing and its tap intent targets AMainActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        AMainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Screen items pair with the classes below by index; the later items open store, share,
        // publisher and web links.
        int[] items = {R.id.queue, R.id.myvideo, R.id.settings, R.id.help, R.id.feedback};
        Class<?>[] screens = {AQueue.class, ARecyclerView.class, ASettingsActivity.class, AGuideApp.class, AFeedbackActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertOpens(main, screens[i]);
        }
        nav.getMenu().performIdentifierAction(R.id.rateus, 0);
        assertEquals("market://details?id=com.video.odownloader", shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.sharethisapp, 0);
        // Sharing goes through a chooser, so the shared text is in the intent wrapped as
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.video.odownloader"));
        nav.getMenu().performIdentifierAction(R.id.moreapp, 0);
        assertEquals("market://search?q=pub:AppMaker", shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.privacy, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void helpMenuAndDownloadButtonOpenTheirScreens() {
        AMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.gohelp);
        assertOpens(main, AGuideApp.class);
        main.findViewById(R.id.fac_go_download).performClick();
        assertOpens(main, ARecyclerView.class);
    }

    /**
     * Finds the prompt by its tag, sets the stars, confirms and returns the intent that the answer
     * started.
     */
    private static Intent rate(AMainActivity main, float stars) {
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AFeedbackDialogFragment");
        android.app.AlertDialog dialog = (android.app.AlertDialog) prompt.getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void ratingPromptSendsLowRatingsToFeedbackAndHighOnesToTheStoreOnce() throws Exception {
        // A feedback probability of 1 makes the prompt appear on each start while it is still
        // allowed.
        storeConfig("{\"showAD\":false,\"feedbackProbability\":1}");
        // Four stars lead to the feedback screen and leave the prompt allowed; five stars lead to
        // the store, after which the next start shows no prompt.
        assertEquals(AFeedbackActivity.class.getName(), rate(start(), 4).getComponent().getClassName());
        assertTrue(AFeedbackDialogFragment.isShowFeedbackDialog(app));
        assertEquals("market://details?id=com.video.odownloader", rate(start(), 5).getDataString());
        assertNull(start().getSupportFragmentManager().findFragmentByTag("AFeedbackDialogFragment"));
    }

    @Test
    public void interstitialDrawnOnALaterStartShowsNothingAndBreaksNothing() throws Exception {
        // Ads on with popup probability 1 means an interstitial is drawn on the restart; the test
        // checks that it is not loaded and the screen keeps running.
        storeConfig("{\"showAD\":true,\"popupProbability\":1}");
        ActivityController<AMainActivity> main = start(new Intent(Intent.ACTION_MAIN));
        main.pause().stop().restart().start().resume();
        idle();
        assertFalse(App.getInterstitialAd().isLoaded());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void sharedLinkOpensItsSiteScreenWhichStartsLoadingIt() {
        // The site name is in the path, not the host, so routing matches text within the link.
        String link = "http://127.0.0.1:9/www.dailymotion.com/video/x7";
        // The words around the link are dropped, and ASharedFile.url is emptied once the link is
        // passed on.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look: " + link + " now");
        AMainActivity main = start(share).get();
        assertEquals("", ASharedFile.url);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(ADailymotion.class.getName(), site.getComponent().getClassName());
        assertEquals(link, site.getStringExtra("sharedurl"));
        // The site screen puts the shared link into its field when it opens.
        ADailymotion screen = Robolectric.buildActivity(ADailymotion.class, site).setup().get();
        assertEquals(link, ((EditText) screen.findViewById(R.id.webobo)).getText().toString());
    }

    @Test
    public void sharedLinksAreRoutedBySite() {
        AMainActivity main = start();
        // Short-link hosts route to the same screens as the full site names.
        Object[][] routes = {{"https://twitter.com/a/status/1", ATweetApi.class}, {"https://www.instagram.com/p/x/", AInsApi.class},
                {"https://www.pinterest.com/pin/1", APinterest.class}, {"https://pin.it/x", APinterest.class},
                {"https://www.dailymotion.com/video/x", ADailymotion.class}, {"https://dai.ly/x", ADailymotion.class},
                {"https://www.keek.com/x", AKeek.class}, {"http://www.k.to/x", AKeek.class}, {"https://a.tumblr.com/post/1", ATumblr.class},
                {"https://vimeo.com/1", AVimeo.class}, {"https://vine.co/v/x", AVine.class},
                {"https://www.facebook.com/watch/?v=10", AFacebookTestByLink.class}};
        for (Object[] route : routes) {
            main.sharedURLTransfer((String) route[0]);
            Intent site = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), site.getComponent().getClassName());
            assertEquals(route[0], site.getStringExtra("sharedurl"));
        }
        // A link to no known site starts nothing.
        main.sharedURLTransfer("https://example.com/x");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storeLinksFallBackToTheWebPageWithoutAMarketApp() {
        AMainActivity main = start();
        // Only a browser can handle the web store URL; with checkActivities on, starting an intent
        // nobody resolves fails, so the market link must fall back to this page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.video.odownloader"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.rateus, 0);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
        // AGooglePlayUtil.goToGooglePlay takes the same fallback when called directly.
        AGooglePlayUtil.goToGooglePlay(main, "com.video.odownloader");
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void warmStartSkipsTheQueryAndAFailedQueryKeepsTheConfig() {
        // A config already in App makes this a warm start, so ASharedFile skips the config query.
        VideoDownload kept = new VideoDownload();
        kept.setShowAD(false);
        App.setVideoDownload(kept);
        ASharedFile shared = Robolectric.buildActivity(ASharedFile.class).setup().get();
        // At 400 ms nothing has started yet; one more second brings AMainActivity without the
        // isFirst extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(shared).getNextStartedActivity());
        idle();
        assertFalse(shadowOf(shared).getNextStartedActivity().hasExtra("isFirst"));
        // With no stored config this query fails: it still starts AMainActivity flagged isFirst,
        // and the config already held is kept as the same object.
        AConfigUtils.queryBmobData(shared, true);
        idle();
        assertTrue(shadowOf(shared).getNextStartedActivity().getBooleanExtra("isFirst", false));
        assertSame(kept, App.getVideoDownload());
    }
}
