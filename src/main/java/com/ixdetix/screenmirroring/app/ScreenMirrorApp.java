/*
 * Application subclass that initializes PreferenceStore once when the process starts. It also
 * holds app-wide static configuration such as the font file, app texts, ad unit IDs and ad-removal
 * state.
 */
package com.ixdetix.screenmirroring.app;

import android.app.Application;

import com.storage.preferences.core.PreferenceStore;

public class ScreenMirrorApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so PreferenceStore is ready for every screen.
        PreferenceStore.init(this);
    }

    public static String defaultText = "";
    /**
     * Asset file name that CastSettingsHelper loads with Typeface.createFromAsset.
     */
    public static String fontFileName = "Roboto-Regular.ttf";

    /**
     * These fields have no initializer and stay null until assigned.
     */
    public static String appName;
    public static String appVersion;
    public static String contactEmail;
    public static String nativeAdUnitId;
    public static String bannerAdUnitId;
    public static String interstitialAdUnitId;
    public static String appDescription = "Screen Mirroring App will assist you to scan & mirror your android phone or tab's screen on smart TV.";

    public static String lastSku;
    /**
     * Starts false, so ads are shown until this is set.
     */
    public static boolean adsRemoved = false;
    public static String removeAdsProductId = "ad.free_remove.ads";


    public static String mirrorHintText = "Click here Mirroring your mobile screen on your TV.";

    // Google Play store URLs
    public static String playStoreUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";

}
