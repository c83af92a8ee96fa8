/*
 * Shows a confirmation dialog and, on Continue, turns Wi-Fi on if it is off, then opens the
 * system's wireless display settings. showCastDialog stores its Context in a static field.
 * enableWifiAndOpenSettings and openWifiDisplaySettings both read that field, so it must be set
 * before either runs. openWifiDisplaySettings tries three launch targets in turn, each catching
 * the previous failure, and shows a message only when all three throw.
 */
package com.ixdetix.screenmirroring.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CastSettingsHelper {

    /**
     * Assigned only in showCastDialog, and each call replaces the previous value.
     */
    private static Context context;

    public static void showCastDialog(Context context) {
        CastSettingsHelper.context = context;
        final Dialog dialog = new Dialog(CastSettingsHelper.context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialog_rate layout. Its header, message and button labels are overwritten
        // below.
        dialog.setContentView(R.layout.dialog_rate);
        Button yesButton = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button noButton = dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        // type faces to custom text views
        Typeface fontTypeface =
                Typeface.createFromAsset(CastSettingsHelper.context.getAssets(), ScreenMirrorApp.fontFileName);
        yesButton.setTypeface(fontTypeface);
        noButton.setTypeface(fontTypeface);
        txtHeader.setTypeface(fontTypeface);
        txtMessage.setTypeface(fontTypeface);

        txtHeader.setText("Screen Casting");
        txtMessage.setText("This will redirect you to device \"Screen Mirroring\" setting screen.\n\nDo you want to continue?");
        yesButton.setText("Continue");
        noButton.setText("Cancel");

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the launch attempt whether or not it throws.
                try {
                    enableWifiAndOpenSettings();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private static WifiManager wifiManager;

    public static void enableWifiAndOpenSettings() {
        // Fetched again on each call. Both branches end in openWifiDisplaySettings; Wi-Fi is only
        // switched on when it is currently off.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            openWifiDisplaySettings();
        } else {
            wifiManager.setWifiEnabled(true);
            openWifiDisplaySettings();
        }

    }

    public static void openWifiDisplaySettings() {
        try {
            // First attempt: the wireless display settings action.
            context.startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            try {
                // Second attempt. Any exception here, of any type, falls through to the platform
                // cast settings.
                context.startActivity(
                        context.getPackageManager().getLaunchIntentForPackage("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG")
                );
            } catch (Exception ex2) {
                // try to open cast settings
                try {
                    context.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                } catch (Exception ex3) {
                    // Reached only when all three launch attempts have thrown.
                    MessageUtils.showMessage(context, "Device not supported!");
                }
            }

        }
    }


}
