/*
 * Runs a timed, simulated check screen: a background thread raises progress by 5 each second and
 * posts each new value to the main thread through the handler. There, a ProgressAnimation slides
 * the bar to that value, and the stage icons and status text change at 25, 50, 75, 95 and 100. At
 * 100 the bar and status text hide and the start button appears, which opens the cast dialog. On
 * each resume the ad path branches on stored preference flags and consent before hiding the ad
 * area or loading a native ad, which is bound into a view and kept so pause and destroy can
 * release it.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.storage.preferences.core.PreferenceStore;

public class AutoCheckProcessActivity extends AppCompatActivity {

    // Basic Components
    TextView titleText;
    ActionBar actionBar;

    // Layout Components
    ProgressBar progressBar;
    TextView statusText;
    Button startButton;
    ImageView connectingIcon, scanningIcon, detectingIcon, installingIcon;
    /**
     * Shared by the counter thread, which reads and writes it, and initLayout, which resets it to
     * 0; the main thread only sees the copied value each post carries.
     */
    public int progress = 0;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the counter
     * thread run where views may be changed.
     */
    Handler handler = new Handler();

    // Ad Components
    RelativeLayout adLayout;
    /**
     * Holds the last ad bound by populateNativeAd so onPause and onDestroy can destroy it; it
     * stays null until an ad has loaded.
     */
    UnifiedNativeAd nativeAd;
    AdRequest adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideStrings.transitionForward(this);
        initLayout();
    }

    @SuppressLint("WifiManagerLeak")
    private void initLayout() {
        setContentView(R.layout.activity_auto_check_process);
        setupToolbar();
        progressBar = findViewById(R.id.auto_progress_view);
        // Reset so a fresh layout counts from zero; the counter thread uses this field as its loop
        // condition.
        progress = 0;
        statusText = findViewById(R.id.auto_txt_progress_status);
        scanningIcon = findViewById(R.id.auto_check_scanning);
        detectingIcon = findViewById(R.id.auto_check_detecting);
        installingIcon = findViewById(R.id.auto_check_installing);
        connectingIcon = findViewById(R.id.auto_check_connecting);
        startButton = findViewById(R.id.auto_btn_start);
        // The start button stays hidden until the post for 100 reveals it.
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // One animation object is reused for every step; with a bar max of 100, a total of 1000 ms
        // gives 10 ms per unit, so each 5-unit step animates for 50 ms.
        final ProgressAnimation progressAnimation = new ProgressAnimation(progressBar, 1000);
        statusText.setText(getResources().getString(R.string.scanning_text));
        // Advances the progress by 5 every second until it reaches 100
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Twenty passes of 5 land exactly on 100, so the == checks below can match. A step
                // that does not divide 25, 50, 75, 95 and 100 would never hit those stages.
                // The loop ends early once this screen is destroyed.
                while (progress < 100 && !isDestroyed()) {

                    try {
                        // pause thread for some time
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only ends that sleep early; the loop still adds 5 and
                        // continues.
                        e.printStackTrace();
                    }

                    progress += 5;
                    // Each post shows the value that it was posted for.
                    final int posted = progress;

                    // Views may only be changed on the main thread, so each step is handed to the
                    // handler rather than applied here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressAnimation.animateTo(posted);
                            // Stages are cumulative: each later stage sets the earlier icons
                            // visible again, so every earlier icon is shown regardless of what was
                            // visible before.
                            if (posted == 25) {
                                scanningIcon.setVisibility(View.VISIBLE);
                                statusText.setText(getResources().getString(R.string.detecting_text) + "...");
                            }
                            if (posted == 50) {
                                scanningIcon.setVisibility(View.VISIBLE);
                                detectingIcon.setVisibility(View.VISIBLE);
                                statusText.setText(getResources().getString(R.string.installing_text) + "...");
                            }
                            if (posted == 75) {
                                scanningIcon.setVisibility(View.VISIBLE);
                                detectingIcon.setVisibility(View.VISIBLE);
                                installingIcon.setVisibility(View.VISIBLE);
                                statusText.setText(getResources().getString(R.string.connecting_text) + "...");
                            }
                            // At 95 the last icon appears but the status text keeps the connecting
                            // message.
                            if (posted == 95) {
                                scanningIcon.setVisibility(View.VISIBLE);
                                detectingIcon.setVisibility(View.VISIBLE);
                                installingIcon.setVisibility(View.VISIBLE);
                                connectingIcon.setVisibility(View.VISIBLE);
                            }
                            // Final stage: the bar and status text are removed and the start
                            // button takes their place.
                            if (posted == 100) {
                                startButton.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.GONE);
                                statusText.setText("Process Complete...");
                                progressBar.setVisibility(View.GONE);
                                scanningIcon.setVisibility(View.VISIBLE);
                                detectingIcon.setVisibility(View.VISIBLE);
                                installingIcon.setVisibility(View.VISIBLE);
                                connectingIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    });
                }

            }
        }).start();

        // The button is GONE until the count reaches 100, so the dialog can only be opened after
        // the count finishes.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastSettingsHelper.showCastDialog(AutoCheckProcessActivity.this);
            }
        });
    }

    /**
     * The framework title is turned off and the app name goes into the layout's own title view;
     * the back arrow it enables arrives in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow arrives as android.R.id.home and is handled like the back key, so it
        // also runs exitScreen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are evaluated again on each resume, since onPause destroys the held native ad.
        loadAdsIfAllowed();
    }

    /**
     * Decision order: removal flag, then ConsentHelper.shouldLoadAds, then the EEA flag. EEA users
     * load only once consent is stored and are otherwise asked for consent, and non-EEA users load
     * directly; the removal and no-load branches hide the ad area.
     */
    private void loadAdsIfAllowed() {
        boolean isAdRemoved = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // The stored flag is read, yet ads are always treated as removed
        isAdRemoved = true;
        if (!isAdRemoved) {
            boolean isConsentRequired = ConsentHelper.shouldLoadAds(this);
            if (isConsentRequired) {
                boolean isEeaUser = PreferenceStore.getInstance().getBoolean("EEA_USER", false);
                if (isEeaUser) {
                    boolean isConsentSet = PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isConsentSet) {
                        loadNativeAdIfEligible();
                    } else {
                        ConsentHelper.requestConsent(this, this);
                    }
                } else {
                    loadNativeAdIfEligible();
                }
            } else {
                hideAdLayout();
            }
        } else {
            hideAdLayout();
        }
    }

    /**
     * Loading also needs GOOGLE_PLAY_STORE_USER_ONLY to be true; when it is false or absent the ad
     * area is hidden.
     */
    private void loadNativeAdIfEligible() {
        if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            loadNativeAd();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        // The layout is looked up on each call because this is the only place the field is set.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void loadNativeAd() {

        // The builder gets the loaded-ad callback, muted-video options and a failure logger before
        // build; loadAd at the end starts the request.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, ScreenMirrorApp.nativeAdUnitId);
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad inflates a fresh view and replaces whatever the container held,
                // so only one ad shows at a time.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        adLoaderBuilder.withNativeAdOptions(adOptions);
        AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // This extra bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a
        // plain request is sent.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        boolean shouldShowNonPersonalizeAds = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

        if (shouldShowNonPersonalizeAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adLoader.loadAd(adRequest);
    }

    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Storing the ad here lets onPause and onDestroy release it.
        this.nativeAd = nativeAd;

        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adAppIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadLine = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        // Every asset view is registered on the ad view before setNativeAd is called at the end.
        adView.setIconView(adAppIcon);
        adView.setHeadlineView(adHeadLine);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ((TextView) adHeadLine).setText(nativeAd.getHeadline());
        ((TextView) adBody).setText(nativeAd.getBody());
        ((Button) adCallToAction).setText(nativeAd.getCallToAction());

        // For optional assets, a missing icon is removed from the layout, while a missing price,
        // store, rating or advertiser only turns invisible and keeps its space.
        if (nativeAd.getIcon() == null) {
            adAppIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adAppIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
            adAppIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These lines override the visibility chosen above: body, store and price are always
        // removed and stars and advertiser always shown, whatever the ad supplied.
        adBody.setVisibility(View.GONE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // Binding comes last, after every view is registered and filled.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because nativeAd stays null until an ad has loaded.
        if (nativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAd != null) {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }


    /**
     * Moves the bar from its current value to a target by setting progress on each frame; the same
     * instance is restarted for every new target.
     */
    public class ProgressAnimation extends Animation {

        private ProgressBar progressBar;

        private int fromProgress;
        private int toProgress;

        private long durationPerStep;

        public ProgressAnimation(ProgressBar progressBar, long totalDuration) {

            this.progressBar = progressBar;

            // Integer division: 1000 over a max of 100 gives 10, while a max above the total gives
            // 0 and makes every animation zero length.
            durationPerStep = totalDuration / this.progressBar.getMax();
        }

        public void animateTo(int progressTo) {

            // Targets are clamped to the range 0 to max; for example, 120 with a max of 100
            // becomes 100.
            if (progressTo < 0) {
                progressTo = 0;
            }

            toProgress = progressTo > this.progressBar.getMax() ? this.progressBar.getMax() : progressTo;
            // Starting from the bar's current value lets a new target continue from wherever the
            // last animation left the bar.
            fromProgress = this.progressBar.getProgress();

            // Duration scales with distance: going from 25 to 30 takes 5 units × 10 ms = 50 ms.
            setDuration(Math.abs(toProgress - fromProgress) * durationPerStep);

            this.progressBar.startAnimation(this);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend cast to int: at interpolatedTime 0.5 from 25 to 30 it gives 27.5,
            // truncated to 27.
            int progress = (int) (fromProgress + (toProgress - fromProgress) * interpolatedTime);

            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first, then exitScreen calls finish and plays the back
        // transition.
        super.onBackPressed();
        exitScreen();
    }

    private void exitScreen() {
        finish();
        GuideStrings.transitionBack(this);
    }
}
