/*
 * Holds shared static guide texts, lookup keys and tags, the paths and duration of the currently
 * selected media, and two helpers that apply slide animations. All fields are public, static and
 * mutable. Any caller can read or overwrite them, and the values last as long as the process.
 */
package com.ixdetix.screenmirroring.app;

import android.app.Activity;

public class GuideStrings {

    /**
     * Starts at 0 before any audio is selected.
     */
    public static int selectedAudioDuration = 0;

    public static String appGuideText =
      "1. Check TV functions\n\nPlease check TV manual to make sure that the TV supports Wi-Fi connection as well as screen mirroring(MiraCast)."
        + "\n\n2. Enable Wi-Fi on your TV"
        + "\n\nIn the \"Network Connection Settings\" menu on your TV, enable Wi-Fi or switch to Wi-Fi connection (or \"Wireless Network\")."
        + "\n\n3. Enable \"Screen Mirroring\" on your TV"
        + "\n\nIn the system settings menu on your TV, enable \"Screen Mirroring\"."
        + "\n\n4. Connect your phone & TV"
        + "\n\nWhen connecting your phone & TV, you may need to confirm the connection request on your TV."
        + "\n\n5. Use \"Screen Mirroring\""
        + "\n\nContent on the phone screen will be displayed on the TV synchronously.";

    /**
     * Three numbered steps separated by blank lines, in the same format as appGuideText.
     */
    public static String miracastGuideText = "1. TV and Mobile should be on same wifi network."
            + "\n\n2. MiraCastDisplay should be enabled on the TV."
            + "\n\n3. Click 'Start' and make sure wireless display option is enabled.";

    public static String hdmiGuideText =
            "1. Plug the main device into HDMI port on your TV."
                    + "\n\n2. Connect WIFI cable (micro USB head) to main device."
                    + "\n\n3. Plug USB cable into USB port OR an external USB adapter."
                    + "\n\n4. You should see the main device page on TV.";

    /**
     * Empty until an audio file is chosen.
     */
    public static String selectedAudioPath = "";

    /**
     * Key and tag strings that callers use to tell the app guide and the HDMI guide apart.
     */
    public static String appGuideKey = "app_guide";
    /**
     * Starts empty and is set by callers once a video is chosen.
     */
    public static String selectedVideoPath = "";
    public static String appGuideTag = "APP_GUIDE";
    public static String hdmiGuideTag = "HDMI_GUIDE";

    /**
     * Must be called right after startActivity or finish so the slide applies to that pending
     * transition. The new screen enters from the right and the old one leaves to the left.
     */
    public static void transitionForward(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    /**
     * Reverses transitionForward: the screen enters from the left and leaves to the right.
     */
    public static void transitionBack(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }

}
