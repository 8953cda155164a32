/*
 * Holds the app's shared remote settings object and a single interstitial ad, and wires the
 * startup path. It starts the Bmob and Google Mobile Ads SDKs, fetches the settings from Bmob,
 * preloads an ad when those settings allow ads, and then opens the main screen. The two volatile
 * statics are shared by every caller. The ad listener and the dialog helpers read the settings
 * through them, so the settings decide when ads load and when the update and feedback dialogs
 * appear.
 */
package outil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import bean.VideoDownload;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.umeng.commonsdk.UMConfigure;
import com.video.odownloader.AMainActivity;
import com.video.odownloader.App;

import oconfig.Constants;
import seltadex.AFeedbackDialogFragment;

public class AConfigUtils {

    /**
     * Null until the lazy getter or the setter fills it. Because it is volatile, a value written
     * by the query callback is seen by any thread that reads it afterwards.
     */
    public volatile static VideoDownload videoDownload;
    public volatile static InterstitialAd interstitialAd;

    /**
     * Lazily builds one interstitial with double-checked locking on the class object. The Context
     * from the first call is the one the ad keeps, and later calls ignore their argument. The
     * listener reloads the ad only after it has been dismissed or the user has left the app.
     */
    public static InterstitialAd getInterstitialAd(Context mContext) {
        if (interstitialAd == null) {
            synchronized (InterstitialAd.class) {
                // The second null check stops two threads that both passed the first check from
                // each creating an ad.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(mContext);
                    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Requests a fresh ad as soon as the shown one closes, so the next
                            // show has one ready. No request is made while the settings are
                            // missing or turn ads off.
                            if (videoDownload!=null&&videoDownload.isShowAD()){
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);

                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();

                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            if (videoDownload!=null&&videoDownload.isShowAD()){
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                        }
                    });
                }
            }
        }
        return interstitialAd;
    }

    /**
     * Lazily creates a default settings object with the same double-checked pattern. Callers
     * therefore never get null here, even before the remote query has finished.
     */
    public static VideoDownload getVideoDownload() {
        if (videoDownload == null) {
            synchronized (VideoDownload.class) {
                if (videoDownload == null) {
                    videoDownload = new VideoDownload();
                }
            }
        }
        return videoDownload;
    }

    /**
     * Replaces the shared settings outright, without locking. The ad listener and the dialog
     * helpers see the new value on their next read.
     */
    public static void setVideoDownload(final VideoDownload newVideoDownload) {

        videoDownload = newVideoDownload;
    }

    /**
     * Starts the Bmob and Mobile Ads SDKs with their app ids. Umeng is not included and is started
     * separately through initUmeng.
     */
    public static void initConfig(Context context) {

        initBmob(context);
        initGoogleAd(context);
    }


    private static void initGoogleAd(Context context) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
    }

    private static void initBmob(Context context) {
        Bmob.initialize(context, "YOUR_BMOB_APP_ID");
    }

    /**
     * Registers Umeng analytics with a fixed channel string and the phone device type.
     */
    public static void initUmeng(Context context) {
        UMConfigure.init(context, Constants.KEY_UM, "GooglePLay", UMConfigure.DEVICE_TYPE_PHONE, null);

    }

    /**
     * When needQueryAdSetting is false, the main screen opens after 500 ms and Bmob is never
     * queried. Passing null throws a NullPointerException when the Boolean is unboxed. The Handler
     * is created on the calling thread, so that thread needs a Looper.
     */
    public static void queryBmobData(final Context context, Boolean needQueryAdSetting) {
        if (!needQueryAdSetting) {
            new Handler().postDelayed(() -> context.startActivity(new Intent(context, AMainActivity.class)), 500L);
            return;
        }
        BmobQuery<VideoDownload> bmobQuery = new BmobQuery<>();

        // Fetches one settings row by a fixed object id. The callback runs whether the fetch
        // succeeds or fails, so startup always reaches the main screen.
        bmobQuery.getObject(Constants.BMOB_OBJECT_ID, new QueryListener<VideoDownload>() {
            @Override
            public void done(VideoDownload object, BmobException e) {
                if (e == null) {
                    Log.e("Bmob数据查询","查询成功");
                    // Only a successful fetch replaces the stored settings. After a failure,
                    // whatever the App getter already holds stays in use.
                    App.setVideoDownload(object);
                } else {
                    Log.e("Bmob数据查询","查询失败："+e.getMessage());
                }
                // Preloads the interstitial here so it can already be loaded when the main screen
                // wants to show it.
                if (App.getVideoDownload().isShowAD()) {
                    App.getInterstitialAd().loadAd(new AdRequest.Builder().build());
                }
                Intent intent = new Intent(context, AMainActivity.class);
                // Marks this launch as the first entry. The query path sets this extra, but the
                // delayed path without a query does not.
                intent.putExtra("isFirst", true);
                context.startActivity(intent);
            }
        });

    }

    public static void showUpdateDialog(final AppCompatActivity activity) {

        // Shows the update dialog only when the settings ask for it. The check on isFinishing
        // skips showing a fragment on an activity that is already closing.
        if (App.getVideoDownload().isShowUpdate() && !activity.isFinishing()) {
            new AGooglePlayUtil.updateDialogFragment().show(activity.getSupportFragmentManager(), "updateAppDialogFromGoogle");
        }
    }

    public static void showFeedbackDialog(final AppCompatActivity activity) {
        // Both conditions must hold: a random draw based on the configured feedback probability,
        // and the dialog's own check against the activity.
        boolean canshow = AProbabilityGenerateUtil.generateProbability(App.getVideoDownload().getFeedbackProbability()) && AFeedbackDialogFragment.isShowFeedbackDialog(activity);
        if (canshow) {
            new AFeedbackDialogFragment().show(activity.getSupportFragmentManager(), "AFeedbackDialogFragment");
        }
    }
}
