/*
 * Application subclass that stores itself in a static field and runs the two AConfigUtils init
 * calls in onCreate. Its static getters and setter only pass through to AConfigUtils, handing it
 * the stored instance where a context is needed, so they rely on onCreate having run.
 */
package com.video.odownloader;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

import bean.VideoDownload;
import outil.AConfigUtils;

/**
 * The application: sets up the outside services and gives the config and interstitial that
 * AConfigUtils holds.
 */
public class App extends Application {
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AConfigUtils.initConfig(this);
        AConfigUtils.initUmeng(this);
    }

    public static VideoDownload getVideoDownload() {
        return AConfigUtils.getVideoDownload();
    }

    public static void setVideoDownload(VideoDownload videoDownload) {
        AConfigUtils.setVideoDownload(videoDownload);
    }

    public static InterstitialAd getInterstitialAd() {
        return AConfigUtils.getInterstitialAd(app);
    }
}
