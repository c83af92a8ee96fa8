/*
 * Drives the casting features from the home screen in Robolectric: the auto check screen's timed
 * stages, the cast dialog's Continue and Cancel, the fallback chain when no cast screen can start,
 * the HDMI guide and the file selection screen. Each test launches its own home activity; dialogs
 * are read through ShadowDialog.getLatestDialog and started screens through
 * getNextStartedActivity, which hands out each recorded start once, in order.
 */
package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastingJobsTest {

    /**
     * The manual mode entry shows the cast dialog, so the latest dialog is the one it just opened.
     */
    private static Dialog openCastDialog(HomeActivity home) {
        home.findViewById(R.id.home_rel_manual_mode).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a fresh dialog on each call, so each Continue tap runs against the packages registered
     * at that moment.
     */
    private static void tapContinue(HomeActivity home) {
        openCastDialog(home).findViewById(R.id.dialog_conform_btn_yes).performClick();
    }

    @Test
    public void autoCheckRunsItsStagesThenStartOpensTheCastDialog() throws Exception {
        HomeActivity home = AppRun.launch();
        home.findViewById(R.id.home_rel_auto_mode).performClick();
        AutoCheckProcessActivity check = AppRun.next(home, AutoCheckProcessActivity.class);
        TextView status = check.findViewById(R.id.auto_txt_progress_status);
        View start = check.findViewById(R.id.auto_btn_start);
        // Start stays hidden until every stage has run.
        assertEquals(View.GONE, start.getVisibility());

        // Records each distinct pair of status text and scanning-view visibility; the stages
        // advance in real time, so the loop sleeps and then idles the main looper to run the
        // updates queued on it.
        List<String> stages = new ArrayList<>();
        stages.add(status.getText() + " " + check.findViewById(R.id.auto_check_scanning).getVisibility());
        // A 30 s limit, given in nanoseconds, keeps a stalled check from hanging the test.
        long until = System.nanoTime() + 30_000_000_000L;
        while (start.getVisibility() != View.VISIBLE && System.nanoTime() < until) {
            Thread.sleep(50);
            AppRun.idle();
            String stage = status.getText() + " " + check.findViewById(R.id.auto_check_scanning).getVisibility();
            if (!stage.equals(stages.get(stages.size() - 1))) {
                stages.add(stage);
            }
        }
        // The numbers are View visibility constants, 4 for INVISIBLE and 0 for VISIBLE, so the
        // scanning view is hidden only during the first stage.
        assertEquals("[Scanning 4, Detecting... 0, Installing... 0, Connecting... 0, Process Complete... 0]",
                stages.toString());
        // Once the check completes, the status and progress views are gone and the connecting view
        // shows.
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.auto_progress_view).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.auto_check_connecting).getVisibility());

        start.performClick();
        // Start opens the same cast dialog as the manual entry.
        assertEquals("Screen Casting", AppRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.dialog_conform_txt_header));
    }

    @Test
    public void autoCheckShowsEachStageEvenWhenItsUpdateRunsLate() throws Exception {
        HomeActivity home = AppRun.launch();
        home.findViewById(R.id.home_rel_auto_mode).performClick();
        AutoCheckProcessActivity check = AppRun.next(home, AutoCheckProcessActivity.class);
        long until = System.nanoTime() + 15_000_000_000L;
        // Waits without idling, so the label updates pile up on the main looper; after a single
        // idle at progress 30 or more the label must read Detecting....
        while (check.progress < 30 && System.nanoTime() < until) {
            Thread.sleep(50);
        }
        AppRun.idle();
        assertEquals("Detecting...", AppRun.text(check.getWindow().getDecorView(), R.id.auto_txt_progress_status));
    }

    @Test
    public void castDialogContinueSwitchesWifiOnAndOpensWifiDisplaySettings() throws Exception {
        HomeActivity home = AppRun.launch();
        WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so that the test shows Continue switching it on.
        wifi.setWifiEnabled(false);

        Dialog dialog = openCastDialog(home);
        assertEquals("Screen Casting", AppRun.text(dialog.getWindow().getDecorView(), R.id.dialog_conform_txt_header));
        assertEquals("Continue", AppRun.text(dialog.getWindow().getDecorView(), R.id.dialog_conform_btn_yes));
        assertEquals("Cancel", AppRun.text(dialog.getWindow().getDecorView(), R.id.dialog_conform_btn_no));
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();

        assertTrue(wifi.isWifiEnabled());
        // The Wi-Fi display settings screen is started by its action string.
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        // Continue also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void castDialogFallsBackToTheVendorPickerThenCastSettingsThenAMessage() throws Exception {
        HomeActivity home = AppRun.launch();
        // checkActivities(true) makes Robolectric refuse intents that no registered activity
        // matches, so with nothing registered every step fails and only the message remains.
        shadowOf(home.getApplication()).checkActivities(true);
        tapContinue(home);
        assertEquals("Device not supported!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        ComponentName castSettings = new ComponentName("com.android.settings", "com.android.settings.CastSettings");
        // A CastSettings activity with a DEFAULT-category filter lets the second step succeed.
        packages.addActivityIfNotPresent(castSettings);
        IntentFilter castFilter = new IntentFilter(Settings.ACTION_CAST_SETTINGS);
        castFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(castSettings, castFilter);
        tapContinue(home);
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        String vendor = "com.samsung.wfd.LAUNCH_WFD_PICKER_DLG";
        ComponentName picker = new ComponentName(vendor, vendor + ".Picker");
        // Once the vendor package has a launcher activity it wins over cast settings, which shows
        // the order: vendor picker, then cast settings, then the message.
        packages.addActivityIfNotPresent(picker);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(picker, launcher);
        tapContinue(home);
        // Earlier getNextStartedActivity calls consumed the previous starts, so this reads the
        // intent from the third tap.
        assertEquals(picker, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void castDialogCancelClosesItAndOpensNothing() throws Exception {
        HomeActivity home = AppRun.launch();
        Dialog dialog = openCastDialog(home);
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses; no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void hdmiGuideShowsItsTitleAndTextAndCasts() throws Exception {
        HomeActivity home = AppRun.launch();
        home.findViewById(R.id.home_rel_hdmi_guide).performClick();
        HDMIGuideActivity guide = AppRun.next(home, HDMIGuideActivity.class);
        assertEquals("HDMI Guide", AppRun.text(guide.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(GuideStrings.hdmiGuideText, AppRun.text(guide.getWindow().getDecorView(), R.id.guide_txt_guidance));

        // The toolbar's casting item opens the cast dialog here too.
        shadowOf(guide).clickMenuItem(R.id.action_casting);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileSelectionOpensImagesAndVideos() {
        // Built directly rather than from home; these entries start their screens at once, with no
        // permission screen in between.
        Activity files = Robolectric.buildActivity(FileSelectionActivity.class).setup().get();
        files.findViewById(R.id.files_rel_images).performClick();
        assertEquals(GalleryImagesActivity.class.getName(),
                shadowOf(files).getNextStartedActivity().getComponent().getClassName());
        files.findViewById(R.id.files_rel_videos).performClick();
        // Each getNextStartedActivity call takes one start, so this one reads the start from the
        // videos entry.
        assertEquals(VideoAlbumListActivity.class.getName(),
                shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }
}
