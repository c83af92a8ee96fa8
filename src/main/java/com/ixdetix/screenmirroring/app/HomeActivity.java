/*
 * Home screen that sends taps on its option tiles to the auto-check, HDMI guide, image, video and
 * audio screens, or to a cast-settings dialog, and manages banner and interstitial ads. Each
 * routed tap first stores a destination key in currentTarget. Preference flags then decide whether
 * that screen opens directly or after an interstitial. navigateToTarget later maps the stored key
 * back to the matching open method, either when the ad closes or when no ad is ready. onResume
 * re-runs the ad decision every time the screen returns, and the back action reuses the same
 * target mechanism with the "back" key.
 */
package com.ixdetix.screenmirroring.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.storage.preferences.core.PreferenceStore;

import java.util.List;

/**
 * The destination keys below are compared case-insensitively in navigateToTarget, so each must be
 * distinct; currentTarget starts as the back key.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Stays null until loadInterstitialAd runs; showInterstitialAd checks for null and falls
     * through to direct navigation.
     */
    InterstitialAd interstitialAd;
    AdRequest bannerRequest, interstitialRequest;
    RelativeLayout adLayout;
    ActionBar actionBar;
    TextView titleView;
    /**
     * Shared between the click handlers and the ad close callback: it must be set before
     * showInterstitialAd is called, because navigateToTarget reads it after the ad closes, or at
     * once when no ad is loaded.
     */
    String currentTarget = "back";
    String backTarget = "back";
    String autoModeTarget = "auto_mode";
    String hdmiGuideTarget = "hdmi_guide";
    String imagesTarget = "images_list";
    String videosTarget = "videos_list";
    String audiosTarget = "audios_list";
    RelativeLayout autoModeLayout, manualModeLayout, hdmiGuideLayout, imagesLayout, videosLayout, audiosLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideStrings.transitionForward(this);
        setupViews();
    }

    @SuppressLint("WifiManagerLeak")
    private void setupViews() {
        // The layout must be inflated before setupToolbar and the findViewById calls, otherwise
        // the lookups return null and setting the listeners throws.
        this.setContentView(R.layout.activity_home);
        setupToolbar();
        autoModeLayout = findViewById(R.id.home_rel_auto_mode);
        manualModeLayout = findViewById(R.id.home_rel_manual_mode);
        hdmiGuideLayout = findViewById(R.id.home_rel_hdmi_guide);
        imagesLayout = findViewById(R.id.files_rel_images);
        videosLayout = findViewById(R.id.files_rel_videos);
        audiosLayout = findViewById(R.id.files_rel_audios);
        autoModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is recorded before the ad decision so that an interstitial's close
                // callback knows where to go.
                currentTarget = autoModeTarget;
                // The ad flag is read only when the play-store flag is set; otherwise the screen
                // opens straight away. Because the ad flag is then overwritten with true, both
                // branches as written end in openAutoMode directly.
                if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
                    removeAds = true;
                    if (!removeAds)
                        showInterstitialAd();
                    else
                        openAutoMode();
                } else
                    openAutoMode();
            }
        });
        manualModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual mode opens no screen and sets no target; it only shows the cast dialog
                // over this activity.
                CastSettingsHelper.showCastDialog(HomeActivity.this);
            }
        });
        hdmiGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag decision as the auto mode tile, ending in openHdmiGuide.
                currentTarget = hdmiGuideTarget;
                if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
                    removeAds = true;
                    if (!removeAds)
                        showInterstitialAd();
                    else
                        openHdmiGuide();
                } else
                    openHdmiGuide();
            }
        });
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage read and write permissions are requested on each tap, and navigation
                // happens only inside onPermissionGranted, so a refused request never opens the
                // gallery.
                TedPermission.create()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                // The target is set inside the grant callback rather than at tap
                                // time, so a denied request leaves the previous target in place.
                                currentTarget = imagesTarget;
                                if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                                    boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
                                    removeAds = true;
                                    if (!removeAds)
                                        showInterstitialAd();
                                    else
                                        openImages();
                                } else
                                    openImages();
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                // A denial is only logged; the user stays on this screen and sees
                                // no message.
                                Log.e("Permission:", "Permission Denied!");
                            }
                        }).check();
            }
        });
        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission and ad flow as the images tile, ending in openVideos.
                TedPermission.create()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                currentTarget = videosTarget;
                                if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                                    boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
                                    removeAds = true;
                                    if (!removeAds)
                                        showInterstitialAd();
                                    else
                                        openVideos();
                                } else
                                    openVideos();
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                            }
                        }).check();
            }
        });
        audiosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission and ad flow as the images tile, ending in openAudios.
                TedPermission.create()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                currentTarget = audiosTarget;
                                if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                                    boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
                                    removeAds = true;
                                    if (!removeAds)
                                        showInterstitialAd();
                                    else
                                        openAudios();
                                } else
                                    openAudios();
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                            }
                        }).check();
            }
        });
    }

    /**
     * Hides the toolbar's built-in title and shows the app name in a custom TextView instead; the
     * up arrow set here is routed to onBackPressed by onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // blank_menu is inflated; the only item handled in onOptionsItemSelected is the home
        // arrow.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow runs the same path as the system back key, including exitHome.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are re-evaluated on every resume, so a changed consent or preference takes effect
        // when the user returns to this screen.
        refreshAds();
    }

    /**
     * Order of checks: ad flag, then ConsentHelper.shouldLoadAds, then, for EEA users, a stored
     * consent flag. An EEA user without recorded consent gets a consent request instead of ads,
     * and every negative branch hides the ad container.
     */
    private void refreshAds() {
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // ads stay switched off whatever the stored flag says
        removeAds = true;
        if (!removeAds) {
            if (ConsentHelper.shouldLoadAds(HomeActivity.this)) {
                if (PreferenceStore.getInstance().getBoolean("EEA_USER", false)) {
                    if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false))
                        loadAds();
                    else
                        ConsentHelper.requestConsent(this, HomeActivity.this);
                } else {
                    loadAds();
                }
            } else {
                hideAdLayout();
            }
        } else
            hideAdLayout();
    }

    /**
     * Ads are loaded only when the play-store flag is set; otherwise the container is hidden, just
     * as when ads are off.
     */
    private void loadAds() {
        if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            loadBannerAd();
            loadInterstitialAd();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        // Looked up again here because adLayout is assigned only in this method and in
        // loadBannerAd.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void loadBannerAd() {
        Bundle bundle = new Bundle();
        // The npa=1 extra, which asks AdMob for non-personalized ads, is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain request is built.
        bundle.putString("npa", "1");
        if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            bannerRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        else
            bannerRequest = new AdRequest.Builder().build();

        // The container is made visible before the banner is attached, which reverses any earlier
        // hideAdLayout.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        AdView bannerAd = new AdView(HomeActivity.this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(ScreenMirrorApp.bannerAdUnitId);
        bannerAd.loadAd(bannerRequest);
        adLayout.addView(bannerAd);
    }

    private void loadInterstitialAd() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
                interstitialRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            else
                interstitialRequest = new AdRequest.Builder().build();

            // A fresh InterstitialAd replaces the previous one on every load; loading is
            // asynchronous, so isLoaded stays false until the ad arrives.
            interstitialAd = new InterstitialAd(HomeActivity.this);
            interstitialAd.setAdUnitId(ScreenMirrorApp.interstitialAdUnitId);
            interstitialAd.loadAd(interstitialRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad continues to whichever destination currentTarget named when
                    // the ad was shown.
                    navigateToTarget();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            // A failure while building or loading is only printed; interstitialAd may then be null
            // or unloaded, and showInterstitialAd handles that by navigating directly.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; exitHome then calls finish again and
        // runs the backward transition from GuideStrings.
        super.onBackPressed();
        currentTarget = backTarget;
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        removeAds = true;
        if (!removeAds)
            showInterstitialAd();
        else
            exitHome();
    }

    /**
     * Falls back to navigateToTarget when the ad is null or not yet loaded, so the user never
     * waits for an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                navigateToTarget();
        } else
            navigateToTarget();
    }

    /**
     * Maps currentTarget back to its open method, and an unknown key does nothing. For example,
     * after the videos tile sets "videos_list", closing the ad calls openVideos.
     */
    private void navigateToTarget() {
        if (currentTarget.equalsIgnoreCase(backTarget)) {
            exitHome();
        } else if (currentTarget.equalsIgnoreCase(autoModeTarget)) {
            openAutoMode();
        } else if (currentTarget.equalsIgnoreCase(hdmiGuideTarget)) {
            openHdmiGuide();
        } else if (currentTarget.equalsIgnoreCase(imagesTarget)) {
            openImages();
        } else if (currentTarget.equalsIgnoreCase(videosTarget)) {
            openVideos();
        } else if (currentTarget.equalsIgnoreCase(audiosTarget)) {
            openAudios();
        }
    }

    /**
     * Closes the home screen, then asks GuideStrings for the backward transition, the counterpart
     * of transitionForward in onCreate.
     */
    private void exitHome() {
        this.finish();
        GuideStrings.transitionBack(HomeActivity.this);
    }

    private void openAutoMode() {
        Intent intent = new Intent(HomeActivity.this, AutoCheckProcessActivity.class);
        startActivity(intent);
    }

    private void openHdmiGuide() {
        // Stores the trimmed HDMI tag in the shared static GuideStrings.appGuideKey before
        // starting the guide screen, so the key is already in place when that screen is created.
        GuideStrings.appGuideKey = GuideStrings.hdmiGuideTag.trim();
        Intent intent = new Intent(HomeActivity.this, HDMIGuideActivity.class);
        startActivity(intent);
    }

    private void openImages() {
        Intent intent = new Intent(HomeActivity.this, GalleryImagesActivity.class);
        startActivity(intent);
    }

    private void openVideos() {
        Intent intent = new Intent(HomeActivity.this, VideoAlbumListActivity.class);
        startActivity(intent);
    }

    private void openAudios() {
        Intent intent = new Intent(HomeActivity.this, AudiosListActivity.class);
        startActivity(intent);
    }
}
