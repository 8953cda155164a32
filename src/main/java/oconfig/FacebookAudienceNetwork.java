/*
 * Holds banner and interstitial placement IDs as mutable public static strings.
 */
package oconfig;

public class FacebookAudienceNetwork {
    public static String fbBannerID ="YOUR_FB_BANNER_PLACEMENT_ID";
    public static String fbInterstitialID ="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

}
