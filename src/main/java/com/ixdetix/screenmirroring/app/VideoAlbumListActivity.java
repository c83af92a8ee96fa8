/*
 * Shows the device's videos grouped into albums by media-store bucket display name, as a
 * two-column grid. onCreate sets up the toolbar and starts AlbumLoadTask. Its background step runs
 * loadAlbums, which fills albums and calls getVideoCount for each row. onPostExecute then hands
 * that list to an AlbumAdapter. Each onResume runs setupAds, which as written hides the ad layout;
 * the native-ad path would fill native_ad_layout and keep the ad in nativeAd so onPause and
 * onDestroy can destroy it. The back key and the toolbar home button both leave through
 * exitActivity.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.storage.preferences.core.PreferenceStore;
import com.ixdetix.screenmirroring.ui.adapter.AlbumAdapter;
import com.ixdetix.screenmirroring.rs.model.AlbumItem;
import com.ixdetix.screenmirroring.rs.utils.EdgeSpacingDecoration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.HashSet;

public class VideoAlbumListActivity extends AppCompatActivity {

    Cursor cursor;
    RecyclerView recyclerView;
    LinearLayout progressLayout;
    AlbumAdapter adapter;

    /**
     * Album names already added during the current loadAlbums pass; a row becomes an album only
     * when add returns true for its name.
     */
    HashSet bucketNames;
    /**
     * Reassigned to a fresh AlbumItem for every row in loadAlbums, so each entry added to albums
     * is a distinct object.
     */
    AlbumItem currentItem;
    /**
     * Written by loadAlbums on the AsyncTask background thread and read by onPostExecute on the UI
     * thread, which AsyncTask runs only after doInBackground has returned.
     */
    ArrayList<AlbumItem> albums = new ArrayList<>();
    ActionBar actionBar;
    TextView toolbarTitle;
    /**
     * Holds the most recently created instance; each onCreate overwrites it and nothing here
     * clears it.
     */
    public static Activity activity;

    RelativeLayout adLayout;
    /**
     * The native ad currently bound to the view, kept so onPause and onDestroy can destroy it;
     * null until an ad has loaded.
     */
    UnifiedNativeAd nativeAd;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GuideStrings.transitionForward(this);
        setContentView(R.layout.activity_video_album_list);
        activity = this;
        initToolbar();

        recyclerView = findViewById(R.id.Videolist_recycler_view);
        progressLayout = findViewById(R.id.lin_progress);
        // The query runs off the UI thread; the grid stays hidden behind the progress layout until
        // onPostExecute swaps their visibility.
        new AlbumLoadTask().execute();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Video Album");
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
        // Handled items still go to the superclass, and its result is returned instead of true.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("ShowToast")
        @Override
        protected Void doInBackground(Void... unused) {
            loadAlbums();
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

            // The adapter gets albums as loadAlbums left it, which is an empty list if the query
            // setup threw.
            adapter = new AlbumAdapter(VideoAlbumListActivity.this, albums);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(VideoAlbumListActivity.this, 2));
            // A decoration is added each time onPostExecute runs, and the task is started once per
            // onCreate.
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(1));
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * Rebuilds albums from the media store, one AlbumItem per distinct bucket_display_name. Rows
     * arrive sorted by that name, so the first row seen for a name supplies the album's videoPath
     * and bucketId. Example: rows (Camera, a.mp4), (Camera, b.mp4), (Movies, c.mp4) give two
     * albums, Camera with a.mp4 and Movies with c.mp4. Two buckets that share a display name give
     * one entry, carrying the first bucket's id.
     */
    public void loadAlbums() {
        int i = 0;
        int count;

        try {
            // The list is replaced before the query, so if the query or getCount throws, the
            // method returns and leaves albums empty.
            albums = new ArrayList<>();
            String projection[] = {"_data", MediaStore.Video.Media._ID, "bucket_display_name", "bucket_id"};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // managedQuery ties the cursor to the activity's lifecycle, so this method does not
            // close it.
            cursor = managedQuery(uri, projection, null, null, "bucket_display_name ASC");
            count = cursor.getCount();
            bucketNames = new HashSet();
        } catch (Exception e) {
            e.toString();
            return;
        }

        // the first pass runs before the count is checked and returns on an empty result
        do {
            currentItem = new AlbumItem();
            cursor.moveToPosition(i);
            if (count == 0) {
                return;
            }
            int pathColumn = cursor.getColumnIndex("_data");
            int nameColumn = cursor.getColumnIndex("bucket_display_name");
            int bucketColumn = cursor.getColumnIndex("bucket_id");
            String albumName = cursor.getString(nameColumn);
            currentItem.albumName = albumName;
            currentItem.videoPath = cursor.getString(pathColumn);
            currentItem.bucketId = cursor.getString(bucketColumn);
            // Counted for every row, including rows whose name is already taken; only the count
            // from a name's first row is kept.
            currentItem.videoCount = getVideoCount(cursor.getString(bucketColumn));

            // HashSet.add returns false for a name that is already present, which drops the
            // duplicate row.
            if (bucketNames.add(albumName)) {
                albums.add(currentItem);
            }
            i++;
        } while (i < cursor.getCount());
    }

    /**
     * Returns how many media-store videos have the given bucket_id by collecting their paths, so
     * the result equals the row count of the filtered query; a bucket with three videos returns 3.
     * Any exception, including a null cursor, gives 0.
     */
    public int getVideoCount(String bucketId) {
        int videoCount = 0;
        try {
            String projection[] = {"_data", MediaStore.Video.Media._ID};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // One extra query per call, closed before it returns. loadAlbums calls this once per
            // video row, so 50 videos in 3 buckets cost 50 extra queries.
            Cursor cursor = getContentResolver().query(uri, projection, "bucket_id=?", new String[]{bucketId}, null);
            ArrayList<String> path = new ArrayList<String>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int columnIndex = cursor.getColumnIndex("_data");
                path.add(cursor.getString(columnIndex));
            }
            cursor.close();
            videoCount = path.size();
        } catch (Exception e) {
            e.toString();
        }

        return videoCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad setup runs on every resume, after onPause has destroyed any earlier native ad.
        setupAds();
    }

    /**
     * Decides whether this screen shows a native ad. Each branch ends in loading one, asking for
     * consent, or hiding ad_layout.
     */
    private void setupAds() {
        PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        boolean isEEA;

        // ads are switched off: the consent branch below never runs
        if (1 == 0) {
            if (ConsentHelper.shouldLoadAds(this)) {
                isEEA = PreferenceStore.getInstance().getBoolean("EEA_USER", false);
                // In the consent path, an EEA user needs ADS_CONSENT_SET before an ad loads;
                // without it, ConsentHelper.requestConsent is called instead.
                if (isEEA) {
                    boolean adsConsentSet = PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (adsConsentSet) {
                        loadAdsForStoreUser();
                    } else {
                        ConsentHelper.requestConsent(this, this);
                    }
                } else {
                    loadAdsForStoreUser();
                }
            } else {
                hideAdLayout();
            }
        } else {
            hideAdLayout();
        }
    }

    /**
     * Loads the native ad only when GOOGLE_PLAY_STORE_USER_ONLY is true in PreferenceStore;
     * otherwise the ad area is hidden.
     */
    private void loadAdsForStoreUser() {
        boolean playStoreUser;
        playStoreUser = PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (playStoreUser) {
            loadNativeAd();
        } else {
            hideAdLayout();
        }
    }

    /**
     * Looks the layout up on each call and assigns it to adLayout, so the field is set whenever
     * ads are hidden.
     */
    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Requests one native ad. On success the listener inflates native_ad_unified, binds it through
     * populateNativeAdView and replaces whatever native_ad_layout held. Video ads start muted. A
     * failed load only logs, leaving the layout as it was.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, ScreenMirrorApp.nativeAdUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                // Clearing first keeps at most one ad view in the frame when another ad arrives.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain
        // request is sent.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        boolean nonPersonalizedAds = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adLoader.loadAd(adRequest);
    }

    /**
     * Binds each asset of the loaded ad to its view in adView and records the ad in the nativeAd
     * field. Optional assets (icon, price, store, stars, advertiser) are hidden when null, and
     * then the fixed visibilities further down apply. setNativeAd comes last, after every asset
     * view has been registered and filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.nativeAd = nativeAd;

        VideoController vc = nativeAd.getVideoController();
        // The callback only defers to the default onVideoEnd.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        // The icon uses GONE so its space collapses, while the other optional assets use INVISIBLE
        // and keep their space.
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            starView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starView).setRating(nativeAd.getStarRating().floatValue());
            starView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These settings override the null checks above whatever the ad holds: body, store and
        // price end up GONE, and stars and advertiser end up VISIBLE.
        bodyView.setVisibility(View.GONE);
        starView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        adView.setNativeAd(nativeAd);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad is destroyed on pause as well as on destroy; the next onResume runs setupAds
        // again.
        if (nativeAd != null) {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }


    /**
     * super.onBackPressed already starts finishing the activity; exitActivity then calls finish
     * again and applies GuideStrings.transitionBack. The toolbar home button also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    private void exitActivity() {
        finish();
        GuideStrings.transitionBack(this);
    }
}
