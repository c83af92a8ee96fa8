/*
 * Lists the videos of one media-store bucket as a three-column grid. onCreate reads the bucket id
 * from the launching intent's extras and starts VideoLoadTask. Its background step runs loadVideos
 * to fill videos and the two static path lists, and onPostExecute then builds a VideoAdapter. Each
 * onResume runs loadAds, which as written hides ad_layout; the enabled path would add a banner and
 * preload an interstitial whose closing ends the activity. The back key and the toolbar home
 * button both leave through exitActivity.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.storage.preferences.core.PreferenceStore;
import com.ixdetix.screenmirroring.ui.adapter.VideoAdapter;
import com.ixdetix.screenmirroring.rs.model.VideoItem;
import com.ixdetix.screenmirroring.rs.utils.EdgeSpacingDecoration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class VideoListActivity extends AppCompatActivity {

    /**
     * Static path lists that every loadVideos call rebuilds with the same paths, in the same order
     * as videos, so an index into videos also indexes them. Being static, they are shared by all
     * instances.
     */
    static ArrayList<String> videoPathList;
    RecyclerView recyclerView;
    LinearLayout progressLayout;
    ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Replaced for each row in loadVideos; this initial instance is never added to videos.
     */
    VideoItem currentVideo = new VideoItem();
    VideoAdapter adapter;
    String bucketId;
    ActionBar actionBar;
    TextView titleView;
    /**
     * Holds the most recently created instance; each onCreate overwrites it and nothing here
     * clears it.
     */
    public static Activity activity;
    static ArrayList<String> videoPaths;

    RelativeLayout adLayout;
    AdRequest adRequest;
    AdRequest interstitialRequest;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits inside one try. If the intent has no extras, the null dereference
        // is caught and the load task never starts.
        try {
            super.onCreate(savedInstanceState);
            GuideStrings.transitionForward(this);
            setContentView(R.layout.activity_videos_list);
            activity = this;
            initToolbar();
            recyclerView = findViewById(R.id.video_list);
            progressLayout = findViewById(R.id.lin_progress);
            // The value stored under AlbumName is used as the bucket_id filter in loadVideos; a
            // missing key gives null.
            bucketId = getIntent().getExtras().getString("AlbumName");
            new VideoLoadTask().execute();

        } catch (Exception e) {
            e.toString();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText("Videos List");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.casting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_casting:
                CastSettingsHelper.showCastDialog(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("ShowToast")
        @Override
        protected Void doInBackground(Void... unused) {
            loadVideos(bucketId);
            return (null);
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(Void unused) {

            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // videos is complete here, because AsyncTask runs onPostExecute only after
            // doInBackground returns.
            adapter = new VideoAdapter(VideoListActivity.this, videos);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(VideoListActivity.this, 3));
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(1));
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * Queries every video whose bucket_id matches, in the provider's default order, and appends
     * one VideoItem per row with its id, full path and file name. videos is not cleared here; it
     * starts empty for each instance. An exception mid-loop stops the loop, and the rows already
     * added are kept.
     */
    private void loadVideos(String bucketId) {
        try {
            String projection[] = {"_data", MediaStore.Video.Media._ID};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = managedQuery(uri, projection, "bucket_id=?", new String[]{bucketId}, null);
            videoPaths = new ArrayList<String>();
            videoPathList = new ArrayList<String>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int columnIndex = cursor.getColumnIndex("_data");
                currentVideo = new VideoItem();
                videoPaths.add(cursor.getString(columnIndex));
                videoPathList.add(cursor.getString(columnIndex));
                // The name is the text after the last '/': /sdcard/DCIM/a.mp4 gives a.mp4. A path
                // with no slash gives lastIndexOf -1, so the whole path is kept.
                int startPos = cursor.getString(columnIndex).lastIndexOf("/");
                String videoName = cursor.getString(columnIndex).substring(startPos + 1, cursor.getString(columnIndex).length());
                currentVideo.id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                currentVideo.path = cursor.getString(columnIndex);
                currentVideo.name = videoName;
                videos.add(currentVideo);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    /**
     * Same decision tree as the album screen, ending in chooseAdType, a consent request, or hiding
     * ad_layout.
     */
    private void loadAds() {

        PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        boolean isEEA;

        // ads are switched off: the consent branch below never runs
        if (1 == 0) {
            if (ConsentHelper.shouldLoadAds(this)) {
                isEEA = PreferenceStore.getInstance().getBoolean("EEA_USER", false);
                if (isEEA) {
                    boolean adsConsentSet = PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (adsConsentSet) {
                        chooseAdType();
                    } else {
                        ConsentHelper.requestConsent(this, this);
                    }
                } else {
                    chooseAdType();
                }
            } else {
                hideAdLayout();
            }
        } else {
            hideAdLayout();
        }
    }

    /**
     * Play Store users get a banner and a preloaded interstitial; everyone else gets the ad area
     * hidden.
     */
    private void chooseAdType() {

        boolean playStoreUser;
        playStoreUser = PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (playStoreUser) {
            showBannerAd();
            loadInterstitialAd();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the request, personalised unless SHOW_NON_PERSONALIZE_ADS is true, then makes
     * ad_layout visible and appends a new adaptive banner to it. Each call appends another AdView,
     * and when ads are enabled this runs on every resume.
     */
    private void showBannerAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        boolean nonPersonalizedAds = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(createAdSize());
        mAdView.setAdUnitId(ScreenMirrorApp.bannerAdUnitId);
        mAdView.loadAd(adRequest);
        adLayout.addView(mAdView);

    }

    /**
     * Converts the display width from pixels to dp for the anchored adaptive banner: 1080 px at
     * density 3.0 gives 360 dp. The cast truncates, so 1080 px at density 2.625 gives 411.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Preloads one interstitial using the same personalisation rule as the banner. Closing the ad
     * ends the activity, which is how the back path exits after an ad has been shown. Load
     * failures are ignored, and any exception is printed.
     */
    private void loadInterstitialAd() {

        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            boolean nonPersonalizedAds = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (nonPersonalizedAds) {
                interstitialRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitialRequest = new AdRequest.Builder().build();
            }

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(ScreenMirrorApp.interstitialAdUnitId);
            interstitialAd.loadAd(interstitialRequest);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                  @Override
                                  public void onAdLoaded() {
                                  }

                                  @Override
                                  public void onAdClosed() {
                                      super.onAdClosed();
                                      exitActivity();
                                  }

                                  @Override
                                  public void onAdOpened() {
                                      super.onAdOpened();
                                  }

                                  @Override
                                  public void onAdFailedToLoad(int i) {
                                  }
                              }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // ads are switched off: the interstitial is never shown
        if (1 == 0) {
            showInterstitialOrExit();
        } else {
            exitActivity();
        }
    }

    /**
     * Shows the interstitial only if one exists and has finished loading, after which its
     * onAdClosed calls exitActivity. Otherwise the activity exits at once.
     */
    private void showInterstitialOrExit() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                exitActivity();
            }
        } else {
            exitActivity();
        }
    }

    /**
     * Finishes and then applies GuideStrings.transitionBack; by the time onBackPressed calls this,
     * its super call has already begun finishing the activity.
     */
    private void exitActivity() {
        finish();
        GuideStrings.transitionBack(this);
    }
}
