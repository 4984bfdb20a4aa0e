/*
 * Build-time switches and ad placement ids read by the rest of the app. Every member is a static
 * final constant, so changing a value needs a rebuild.
 */
package diy.fazzbe.stylecost.utilities;

public class Config {

    /** Ads are loaded only when this is exactly "on". */
    public static final String AD_STATUS = "on";
    /**
     * Feature switches for the image slider, its ads and setting wallpapers through other apps.
     */
    public static final boolean BANNER_ON_IMAGE_SLIDER = true;
    public static final boolean INTERSTITIAL_ON_IMAGE_SLIDER = true;
    public static final boolean ADMOB_INTERSTITIAL_ON_APPLY = true;
    public static final boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;

    /**
     * Unit and placement ids grouped by ad network. Ads uses the AdMob banner id.
     */
    public static final String ADMOB_BANNER_UNIT_ID = "admob-banner";
    public static final String ADMOB_INTERSTITIAL_UNIT_ID = "admob-interstitial";
    public static final String ADMOB_REWARD_UNIT_ID = "admob-reward";
    public static final String APPLOVIN_INTERSTITIAL_UNIT_ID = "applovin-interstitial";
    public static final String APPLOVIN_REWARD_UNIT_ID = "applovin-reward";
    public static final String UNITY_INTERSTITIAL_PLACEMENT_ID = "unity-interstitial";
}
