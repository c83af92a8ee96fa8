package com.ixdetix.screenmirroring.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad-consent service, which is neither served nor rebuilt here. It never allows
 * ads and asks for no consent; the screens hide their ad areas either way.
 */
public class ConsentHelper {

    public static boolean shouldLoadAds(Context context) {
        return false;
    }

    public static void requestConsent(Context context, Activity activity) {
    }
}
