/*
 * Runs the home screen: a navigation drawer, a three-column grid of enabled download sources and
 * an optional interstitial ad. onCreate seeds default preferences on the first run, wires the
 * drawer, toolbar and button, then fills the grid through loadMedia as its last step. onStart and
 * onStop flip the static active flag and clear isFirst, which decides between the first-entry ad
 * and the probability-based ad. A pending link left in ASharedFile.url is consumed in both
 * onCreate and onResume and routed by sharedURLTransfer to a per-site activity.
 */
package com.video.odownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import seltadex.AFeedbackActivity;

import oconfig.Constants;
import outil.AAllinone;
import outil.AConfigUtils;
import outil.AdmobHelper;

public class AMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private RecyclerView mRecyclerView;
    /**
     * Static list of download ids that lives for the whole process; nothing in this class reads or
     * writes it.
     */
    public static ArrayList<Long> downloadid = new ArrayList<Long>();
    /**
     * True between onStart and onStop; being static, it reflects whichever instance moved through
     * those callbacks last.
     */
    static boolean active = false;
    static int counter = 5;
    static int adsInterDisplay = 5;
    /**
     * Static ad object, created in onCreate only when ads are enabled, so code using it must allow
     * for null.
     */
    static InterstitialAd mInterstitialAd;
    static SharedPreferences sharedPref;
    /**
     * Taken from the launching intent and cleared in the first onStop, so it holds only for the
     * first visible stretch after such a launch.
     */
    private boolean isFirst;
    private static String TAG = AMainActivity.class.getSimpleName();

    /**
     * Loads a fresh default request into the shared interstitial; it assumes onCreate has already
     * created mInterstitialAd.
     */
    static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Builds one tile per service whose string resource reads "on" in any letter case, keeping the
     * order of the checks, then installs a new adapter; mRecyclerView must already be set, which
     * is why onCreate calls this last.
     */
    void loadMedia(){
        ArrayList<ASubLayoutMap> dataSet = new ArrayList<>();

        if(getResources().getString(R.string.service_facebook).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(0, getResources().getDrawable(R.drawable.a_logo_facebook), getString(R.string.facebook), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_whatsapp).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(1, ContextCompat.getDrawable(this, R.drawable.a_logo_whatsapp), getString(R.string.whatsapp), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_instagram).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(2, ContextCompat.getDrawable(this, R.drawable.a_logo_instagram), getString(R.string.instagram), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_instagramstory).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(3, ContextCompat.getDrawable(this, R.drawable.a_ic_file_download_white_24dp), getString(R.string.instagram), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_instagramrepost).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(4, ContextCompat.getDrawable(this, R.drawable.a_ic_file_download_white_24dp), getString(R.string.instagram), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_twitter).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(5, ContextCompat.getDrawable(this, R.drawable.a_logo_twitter), getString(R.string.twitter), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_pinterest).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(6, ContextCompat.getDrawable(this, R.drawable.a_logo_pinterest), getString(R.string.pinterest), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_dailymotion).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(7, ContextCompat.getDrawable(this, R.drawable.a_ic_file_download_white_24dp), getString(R.string.dailymotion), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_tumblr).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(8, ContextCompat.getDrawable(this, R.drawable.a_logo_tumblr), getString(R.string.tumblr), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_vimeo).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(9, ContextCompat.getDrawable(this, R.drawable.a_logo_vimeo), getString(R.string.vimeo), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_vine).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(10, ContextCompat.getDrawable(this, R.drawable.a_logo_vine), getString(R.string.vine), ContextCompat.getColor(this, R.color.white)));
        }

        if(getResources().getString(R.string.service_keek).toLowerCase().equals("on")){
            dataSet.add(new ASubLayoutMap(11, ContextCompat.getDrawable(this, R.drawable.a_ic_file_download_white_24dp), getString(R.string.keek), ContextCompat.getColor(this, R.color.white)));
        }

        // The Help tile is added whatever the flags say, so the grid has at least one entry even
        // with every service off; its id 100 stays apart from the service ids 0 to 11.
        dataSet.add(new ASubLayoutMap(100, ContextCompat.getDrawable(this, R.drawable.a_ic_main_help), "Help", ContextCompat.getColor(this, R.color.white)));

        // Each call builds a new adapter over a fresh list, replacing whatever the grid showed
        // before.
        RecyclerView.Adapter<ASubLayoutClass.ViewHolder> mAdapter = new ASubLayoutClass(this, dataSet);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed(){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer takes the first back press; only a closed drawer leads to the home-screen
        // launch.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            // go to the home screen instead of closing the activity
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The ad unit is set up only when the app config allows ads; the later null check also
        // covers the case where it was never created.
        if (App.getVideoDownload().isShowAD()){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Constants.AD_UNIT_ID);
        }
        // Defaults to false, so a plain launch without the extra skips the first-entry ad and lets
        // onStart use the probability-based one.
        isFirst = getIntent().getBooleanExtra("isFirst",false);
        if (isFirst){
            Toast.makeText(this,"第一次进入首页",Toast.LENGTH_SHORT).show();
            if (App.getVideoDownload().isShowAD() && mInterstitialAd!=null){
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // The listener shows the interstitial as soon as it finishes loading, so the
                // first-entry ad appears without any user action.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();

                    }
                });
            }
        }

        // "isFistTime" defaults to true, so the block below runs only on the first launch and then
        // writes false.
        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        if(sharedPref.getBoolean("isFistTime", true)) {
            String foldername = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Only on API 23 and above is a folder created under external storage and its path
            // saved under pref_dir; a failed mkdir is only logged, and the path is still saved.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String directory = Environment.getExternalStorageDirectory() + File.separator + foldername;
                    if(!new File(directory).exists()){
                        boolean b = new File(directory).mkdir();
                        Log.d(TAG, "onCreate: "+(b?"创建文件夹成功":"创建文件夹失败"));
                    }

                    editor.putString(getResources().getString(R.string.pref_dir), directory);
                } catch(Exception e){
                    e.getMessage();
                    Log.e(TAG, "onCreate: 创建文件夹",e );
                }
            }

            // Seeds the defaults: app notification off, download notification on, empty login and
            // session fields and intro unseen; applied asynchronously with apply.
            editor.putBoolean("isFistTime", false)
                    .putBoolean(getResources().getString(R.string.pref_notification), false)
                    .putBoolean(getResources().getString(R.string.pref_notificationdownloader), true)
                    .putString("user_id","")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf","")
                    .putString("uname","")
                    .putString("passwd","")
                    .putBoolean("intro", false)
                    .putBoolean(getResources().getString(R.string.pref_usernamesaved), false);
            editor.apply();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The true default applies only when the key is missing; after the first-run seeding the
        // stored value is false until something else changes it.
        if(sharedPref.getBoolean(getResources().getString(R.string.pref_notification), true)){
            try{
                AAllinone.notifications(getResources().getString(R.string.app_name), "Click here to start download video!", R.mipmap.a_ic_launcher, this, AMainActivity.class);
            } catch(Exception e){
                e.getStackTrace();
            }
        }

        // The shared link is cleared before routing; since onResume runs right after onCreate and
        // checks the same field, this stops one link from opening two activities.
        try{
            if(!ASharedFile.url.isEmpty()){
                String tempUrl = ASharedFile.url;
                ASharedFile.url = "";
                sharedURLTransfer(tempUrl);
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        FloatingActionButton fab = findViewById(R.id.fac_go_download);
        // Opens the same video list screen as the "myvideo" drawer item.
        fab.setOnClickListener(view -> startActivity(new Intent(AMainActivity.this, ARecyclerView.class)));

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // Three columns, scrolling vertically; for example, five tiles fill one row of three and a
        // second row of two.
        StaggeredGridLayoutManager mStaggered = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggered);

        // Both dialogs are requested before the grid is filled, so they come up over the freshly
        // built screen.
        AConfigUtils.showUpdateDialog(this);
        AConfigUtils.showFeedbackDialog(this);
        loadMedia();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.a_menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    /**
     * Each drawer id maps to one screen or external intent; an unknown id opens nothing, and the
     * drawer is closed and true returned in every case so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item){
        int id = item.getItemId();
        Intent intent;
        if(id == R.id.queue){
            intent = new Intent(this, AQueue.class);
            startActivity(intent);
        } else if(id == R.id.myvideo){
            intent = new Intent(this, ARecyclerView.class);
            startActivity(intent);
        } else if(id == R.id.settings){
            intent = new Intent(this, ASettingsActivity.class);
            startActivity(intent);
        } else if(id == R.id.help){
            intent = new Intent(this, AGuideApp.class);
            startActivity(intent);
        } else if(id == R.id.rateus){
            // Tries the store app first through the market scheme; if no app handles it,
            // ActivityNotFoundException falls back to the same page over the web.
            try{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } else if(id == R.id.sharethisapp){
            AAllinone.textShare("best downloader for #androidapps #facebook \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", this);
        } else if(id == R.id.moreapp){
            try{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer)));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer)));
                startActivity(intent);
            }
        } else if(id == R.id.quit){
            // Finishes the activity and then ends the whole process, so static state such as
            // downloadid and the ad object is dropped too.
            finish();
            System.exit(0);
        } else if(id == R.id.privacy){
            // Any failure to open the privacy page is caught and ignored, so the drawer still
            // closes normally.
            try{
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://appmaker.example/privacy"));
                startActivity(intent);
            }catch (Exception e){
                e.getStackTrace();
            }
        } else if(id == R.id.feedback){
            intent = new Intent(this, AFeedbackActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // The toolbar help item opens the guide directly; every other item goes to the default
        // handling.
        if(id == R.id.gohelp){
            startActivity(new Intent(AMainActivity.this, AGuideApp.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Umeng session tracking needs onPause and onResume called in pairs, matching the override
        // below.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);

        try{
            if(!ASharedFile.url.isEmpty()){
                String tempUrl = ASharedFile.url;
                ASharedFile.url = "";
                sharedURLTransfer(tempUrl);
            }
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        active = true;
        // Skipped on the first start after a launch with isFirst, because the first-entry
        // interstitial covers that visit; once onStop clears the flag, later starts use the
        // configured probability.
        if (!isFirst){
            AdmobHelper.showAdByProbability(App.getVideoDownload().getPopupProbability());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        isFirst = false;
        Log.d(TAG, "onStop: ");
    }

    void sharedURLTransfer(String tempUrl){
        Intent intent;
        if(tempUrl.toLowerCase().contains("twitter.com"))
            intent = new Intent(AMainActivity.this, ATweetApi.class);
        else if(tempUrl.toLowerCase().contains("instagram.com"))
            intent = new Intent(AMainActivity.this, AInsApi.class);
        else if(tempUrl.toLowerCase().contains("pinterest.com") || tempUrl.toLowerCase().contains("pin.it"))
            intent = new Intent(AMainActivity.this, APinterest.class);
        else if(tempUrl.toLowerCase().contains("dailymotion.com") || tempUrl.toLowerCase().contains("dai.ly"))
            intent = new Intent(AMainActivity.this, ADailymotion.class);
        else if(tempUrl.toLowerCase().contains("keek.com") || tempUrl.toLowerCase().contains("www.k.to"))
            intent = new Intent(AMainActivity.this, AKeek.class);
        else if(tempUrl.toLowerCase().contains("tumblr.com"))
            intent = new Intent(AMainActivity.this, ATumblr.class);
        else if(tempUrl.toLowerCase().contains("vimeo.com"))
            intent = new Intent(AMainActivity.this, AVimeo.class);
        else if(tempUrl.toLowerCase().contains("vine.co"))
            intent = new Intent(AMainActivity.this, AVine.class);
        else if(tempUrl.toLowerCase().contains("facebook.com"))
            intent = new Intent(AMainActivity.this, AFacebookTestByLink.class);
        else
            return;


        intent.putExtra("sharedurl", tempUrl);
        startActivity(intent);
    }
}
