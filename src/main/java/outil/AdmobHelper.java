package outil;

import com.google.android.gms.ads.InterstitialAd;
import com.video.odownloader.App;

public class AdmobHelper {

    /**
     * Shows the shared interstitial with chance 1/probability, when ads are on and one is loaded.
     */
    public static void showAdByProbability(int probability) {
        if (App.getVideoDownload().isShowAD() && AProbabilityGenerateUtil.generateProbability(probability)) {
            InterstitialAd interstitialAd = App.getInterstitialAd();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
