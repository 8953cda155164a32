/*
 * Builds AdMob views in code and appends them to a LinearLayout the caller passes in. One method
 * makes a standard banner with the banner ID from Constants. The other makes a native express view
 * with a size chosen by the caller and its own fixed unit ID. Each call creates a new view and
 * loads it with an empty AdRequest.
 */
package oconfig;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class Admob {

    private static String banner = Constants.AD_BANNER_ID;// test ad id
    private static String native_Ads= "ca-app-pub-3940256099942544/1072772517";// test ad id
    public static String interstitial = Constants.AD_UNIT_ID;// test ad id

    public static void admobBannerCall(Activity activity, LinearLayout linearLayout){
        AdView adView = new AdView(activity);
        adView.setAdUnitId(banner);
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Each call adds a new view to the layout, so repeated calls stack banners rather than
        // replacing one.
        linearLayout.addView(adView);
    }

    public static void nativeAds(Activity activity, LinearLayout linearLayout, AdSize adSize){

        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdUnitId(native_Ads);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        linearLayout.addView(adView);
    }

}
