/*
 * Drives the Instagram story flow under Robolectric against a local InstagramStandIn server that
 * each test starts on port 0 from a JSON data file and publishes through the instagram.host system
 * property. Before each test, AMainActivity is pointed at the app's preferences and AInstagram's
 * static session and user IDs are cleared. The long test moves from screen to screen by taking the
 * intent each screen started and building the next activity from it, pumping the main looper while
 * background requests finish. The short tests call AInstagram's static methods directly, so any
 * test that reads data must log in first.
 */
package com.video.odownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import instagram.InstagramStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Instagram stories against the stand-in, started here on a free loopback port unless
 * -Dinstagram.host names one already running (then the flow runs against that one).
 */
@RunWith(RobolectricTestRunner.class)
public class AInstagramTest {
    private static final String LOGIN = "https://www.Instagram.com/accounts/login/ajax/";
    private static final String TRAY = "https://i.Instagram.com/api/v1/feed/reels_tray/";
    /**
     * Read when each test instance is built, before startStandIn sets the property; stopStandIn
     * clears what serve set, so this stays null unless the property came from outside the run.
     */
    private final String givenHost = System.getProperty("instagram.host");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file that AMainActivity.sharedPref is pointed at below, so values the
     * screens save can be read back here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.pref_appname), Context.MODE_PRIVATE);
    private InstagramStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        if (givenHost == null) serve("stubs/instagram/data.json");
        AMainActivity.sharedPref = prefs;
        // The session and user IDs are static, so a login in an earlier test would otherwise carry
        // into this one.
        AInstagram.setSessionID("");
        AInstagram.setUserID("");
    }

    /**
     * Stopping the running server first lets a test swap in another data file mid-test; port 0
     * takes any free port, and the property is rewritten so later calls reach the new URL.
     */
    private void serve(String dataFile) throws Exception {
        if (standIn != null) standIn.stop();
        standIn = new InstagramStandIn(0, dataFile);
        System.setProperty("instagram.host", standIn.url());
    }

    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
            System.clearProperty("instagram.host");
        }
    }

    // Lets the background requests end and their results reach the main thread.
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep plus 25 ms of looper time, about 5 s of real time; the
        // final assert turns a timeout into a failure instead of a hang.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    // Waits for the screen that `from` starts, checks it and starts it.
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        // peek leaves the intent in place, while getNextStartedActivity below consumes it, so a
        // later call sees the next start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // As on a device, a screen that finishes in onCreate is neither started nor resumed.
        return (controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible()).get();
    }

    /**
     * Without a measure and layout the RecyclerView has no view holders and
     * findViewHolderForAdapterPosition returns null; 900 by 5000 px gives room for every row these
     * lists hold.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 900, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void logIn(ALoginPage login, String uname, String passwd) {
        ((EditText) login.findViewById(R.id.login_username)).setText(uname);
        ((EditText) login.findViewById(R.id.login_password)).setText(passwd);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void storiesFromTheLauncher() throws Exception {
        ASharedFile launcher = Robolectric.buildActivity(ASharedFile.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AMainActivity main = next(launcher, AMainActivity.class);
        // Tile 3 is the second Instagram tile, the one that opens AGetaway.
        row(main.findViewById(R.id.my_recycler_view), 3).performClick();
        // While the intro preference is unset, AGetaway sends the user to the intro first; after
        // skip it runs again and goes on to the login page.
        AIntroActivity intro = next(next(main, AGetaway.class), AIntroActivity.class);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(prefs.getBoolean("intro", false));

        ALoginPage login = next(next(intro, AGetaway.class), ALoginPage.class);
        // Empty fields are refused at once, so this toast needs no wait; the wrong password needs
        // a request, hence waitUntil.
        logIn(login, "", "");
        assertEquals("Please enter your username and password.", ShadowToast.getTextOfLatestToast());
        logIn(login, "storyfan", "wrong");
        waitUntil(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "storyfan", "secret");
        AUserList list = next(login, AUserList.class);
        // 1001 is the account's pk in the data file; the session, csrf and cookie string must all
        // be stored, and the cookies must carry the same session id.
        assertEquals("1001", prefs.getString("user_id", ""));
        assertFalse(prefs.getString("sessionID", "").isEmpty() || prefs.getString("csrf", "").isEmpty());
        assertTrue(prefs.getString("cookies", "").contains("sessionid=" + prefs.getString("sessionID", "")));
        assertEquals("@storyfan", list.getSupportActionBar().getTitle());

        RecyclerView users = list.findViewById(R.id.userlist);
        // The adapter is only set once the tray request has finished.
        waitUntil(() -> users.getAdapter() != null);
        assertEquals(2, users.getAdapter().getItemCount());
        assertEquals("seaside", ((TextView) row(users, 0).findViewById(R.id.uname)).getText().toString());
        assertEquals(View.VISIBLE, row(users, 0).findViewById(R.id.verfiy).getVisibility());
        // The verified user's row reused for the other one, as scrolling does.
        RecyclerView.ViewHolder verified = users.findViewHolderForAdapterPosition(0);
        // Rebinding the verified row to the other user checks that the badge is hidden again;
        // rebinding it back keeps row 0 correct for the click below.
        users.getAdapter().bindViewHolder(verified, 1);
        assertEquals(View.GONE, verified.itemView.findViewById(R.id.verfiy).getVisibility());
        users.getAdapter().bindViewHolder(verified, 0);
        // The user at position 1 has no story items, which brings up an AlertDialog instead of a
        // new screen.
        row(users, 1).findViewById(R.id.card_view).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals("This user has empty story.", ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        empty.dismiss();

        row(users, 0).findViewById(R.id.card_view).performClick();
        AUserData data = next(list, AUserData.class);
        RecyclerView items = data.findViewById(R.id.userdata);
        // Two items, a photo then a video; only the video shows the play icon, and the same rebind
        // check proves it is hidden again for a photo.
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(items, 1).findViewById(R.id.iconplayer).getVisibility());
        RecyclerView.ViewHolder video = items.findViewHolderForAdapterPosition(1);
        items.getAdapter().bindViewHolder(video, 0);
        assertEquals(View.GONE, video.itemView.findViewById(R.id.iconplayer).getVisibility());
        items.getAdapter().bindViewHolder(video, 1);
        row(items, 0).findViewById(R.id.framelayout).performClick();
        // A photo opens ADImageView with the src extra, a video opens ADPlayer with the vid extra.
        assertTrue(next(data, ADImageView.class).getIntent().getStringExtra("src").endsWith("/media/2001-1.png"));
        row(items, 1).findViewById(R.id.framelayout).performClick();
        assertTrue(next(data, ADPlayer.class).getIntent().getStringExtra("vid").endsWith("/media/2001-2.mp4"));

        // downloadid is static and may already hold ids from other tests, so the count is taken
        // first and compared as a difference.
        int queued = AMainActivity.downloadid.size();
        row(items, 1).findViewById(R.id.download).performClick();
        // Without the storage permission the tap only asks for it and queues nothing; the download
        // is enqueued when the grant arrives through onRequestPermissionsResult.
        assertEquals(AUserData.CODE_REQUEST_PERMISSION_STORAGE, shadowOf(data).getLastRequestedPermission().requestCode);
        assertEquals(queued, AMainActivity.downloadid.size());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data.onRequestPermissionsResult(AUserData.CODE_REQUEST_PERMISSION_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(queued + 1, AMainActivity.downloadid.size());
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(AMainActivity.downloadid.get(queued));
        assertTrue(shadowOf(request).getUri().toString().endsWith("/media/2001-2.mp4"));

        shadowOf(list).clickMenuItem(R.id.action_logout);
        next(list, ALoginPage.class);
        // Each key defaults to "?", so an empty concatenation proves all three were written as
        // empty rather than removed.
        assertEquals("", prefs.getString("sessionID", "?") + prefs.getString("user_id", "?") + prefs.getString("passwd", "?"));
    }

    @Test
    public void doneOnTheIntroAlsoKeepsItAndGoesOn() {
        AIntroActivity intro = Robolectric.buildActivity(AIntroActivity.class).setup().get();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(prefs.getBoolean("intro", false));
        assertEquals(AGetaway.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStaleSessionIsRetriedWithTheSavedLoginElseTheLoginPageOpens() throws Exception {
        prefs.edit().putBoolean("intro", true).putString("user_id", "1001").putString("sessionID", "expired")
                .putString("uname", "storyfan").putString("passwd", "secret").commit();
        // With an expired session and saved credentials, AGetaway logs in again and goes straight
        // to the user list, starting nothing else and storing a new session.
        next(Robolectric.buildActivity(AGetaway.class).setup().get(), AUserList.class);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNotEquals("expired", prefs.getString("sessionID", ""));

        // With a saved password that no longer matches, the retry fails, the login page opens and
        // the saved username and password are cleared.
        prefs.edit().putString("sessionID", "expired").putString("passwd", "changed").commit();
        next(Robolectric.buildActivity(AGetaway.class).setup().get(), ALoginPage.class);
        assertEquals("", prefs.getString("uname", "?") + prefs.getString("passwd", "?"));
    }

    @Test
    public void loginIsRefusedForAWrongPasswordOrWithoutTheCsrfCookie() {
        assertFalse(AInstagram.getLoginInstagram(LOGIN, AInstagram.getCookiesManagers(), "storyfan", "wrong"));
        // The second argument is the cookie string; an empty one is refused even with the right
        // password, and no session gets stored.
        assertFalse(AInstagram.getLoginInstagram(LOGIN, "", "storyfan", "secret"));
        assertEquals("", prefs.getString("sessionID", ""));
    }

    @Test
    public void withoutASessionNothingIsRead() {
        // Session and user ID were emptied in startStandIn, so each call must refuse before
        // reading anything.
        assertFalse(AInstagram.checkLoginUserSessionID());
        assertFalse(AInstagram.getUserList(TRAY));
        assertFalse(AInstagram.getUserData("2001"));
    }

    @Test
    public void anAccountFollowingNoOneHasAnEmptyTray() throws Exception {
        File dataFile = File.createTempFile("instagram", ".json");
        // One account that follows no one and no users, written to a temp file and served in place
        // of the default data.
        Files.write(dataFile.toPath(), "{\"accounts\":[{\"pk\":\"7\",\"username\":\"loner\",\"password\":\"pw\",\"following\":[]}],\"users\":[]}".getBytes());
        serve(dataFile.getPath());
        assertTrue(AInstagram.getLoginInstagram(LOGIN, AInstagram.getCookiesManagers(), "loner", "pw"));
        assertTrue(AInstagram.checkLoginUserSessionID());
        // The tray call succeeds and yields an empty list, so success and having users are
        // separate outcomes.
        assertTrue(AInstagram.getUserList(TRAY));
        assertTrue(AInstagram.userList.isEmpty());
    }

    @Test
    public void reelItemsArePhotosAndVideos() {
        assertTrue(AInstagram.getLoginInstagram(LOGIN, AInstagram.getCookiesManagers(), "storyfan", "secret"));
        assertTrue(AInstagram.getUserData("2001"));
        // The photo has no video URL; the video has both its mp4 and a png preview, each under the
        // server's /media path.
        AInstagram.usermapdata photo = AInstagram.userResults.get(0), video = AInstagram.userResults.get(1);
        assertFalse(photo.getIsVideo());
        assertEquals(System.getProperty("instagram.host") + "/media/2001-1.png", photo.getPicture());
        assertEquals("", photo.getVideo());
        assertTrue(video.getIsVideo());
        assertEquals(System.getProperty("instagram.host") + "/media/2001-2.mp4", video.getVideo());
        assertEquals(System.getProperty("instagram.host") + "/media/2001-2.png", video.getPicture());
        // User 2002 has no items: the call still succeeds and leaves userResults empty.
        assertTrue(AInstagram.getUserData("2002"));
        assertTrue(AInstagram.userResults.isEmpty());
    }
}
