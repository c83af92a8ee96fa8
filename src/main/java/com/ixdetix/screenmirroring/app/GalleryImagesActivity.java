/*
 * Builds a two-column grid of the device's image folders from the media store, each with a cover
 * image and a count of its images, and opens ImageDisplayActivity when a folder is tapped. The
 * scan runs once in onCreate through initViews, and FolderAdapter reports taps back through
 * onFolderSelected, which stores the trimmed path and name for openImageDisplay. The toolbar
 * offers back navigation and a casting dialog. On every resume checkAdPolicy decides whether to
 * hide the ad layout or load a native ad; with the removal flag forced to true it hides the
 * layout. A loaded native ad is kept in nativeAd so onPause and onDestroy can destroy it.
 */
package com.ixdetix.screenmirroring.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.ui.adapter.FolderAdapter;
import com.ixdetix.screenmirroring.ui.adapter.GalleryItemListener;
import com.ixdetix.screenmirroring.ui.adapter.ImageViewHolder;
import com.ixdetix.screenmirroring.rs.model.FolderItem;
import com.ixdetix.screenmirroring.rs.model.ImageItem;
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

import java.util.ArrayList;

public class GalleryImagesActivity extends AppCompatActivity implements GalleryItemListener {

    /**
     * Shown in place of the grid when the scan finds no folders.
     */
    TextView noDataLabel;
    RecyclerView folderRecycler;

    /**
     * Set by onFolderSelected and read by openImageDisplay; both hold trimmed values.
     */
    String selectedPath;
    String selectedName;

    ActionBar actionBar;
    TextView toolbarTitle;

    RelativeLayout adLayout;
    AdRequest adRequest;
    /**
     * Assigned in populateNativeAdView once an ad arrives; null until then, which the lifecycle
     * methods check before destroying it.
     */
    UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideStrings.transitionForward(GalleryImagesActivity.this);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_gallery_images);
        setupToolbar();
        noDataLabel = findViewById(R.id.gallery_lbl_no_data);
        // Kept hidden until loadFolders has run, so it appears only for an empty result.
        noDataLabel.setVisibility(View.GONE);

        folderRecycler = findViewById(R.id.folderRecycler);
        folderRecycler.setHasFixedSize(true);
        folderRecycler.setLayoutManager(new GridLayoutManager(this,2));

        // The scan runs synchronously inside onCreate, so the grid reflects the media store as it
        // was when the activity was created.
        ArrayList<FolderItem> folders = loadFolders();
        if (folders.isEmpty()) {
            noDataLabel.setVisibility(View.VISIBLE);
        } else {
            noDataLabel.setVisibility(View.GONE);
            // The activity is passed in twice; through the GalleryItemListener interface it
            // receives the adapter's onFolderSelected calls.
            FolderAdapter myAdapter = new FolderAdapter(folders, this, this);
            folderRecycler.setAdapter(myAdapter);
        }
    }

    /**
     * Groups every row of the external image store by folder. A row whose bucket name is missing
     * from its path is skipped; any other failure ends the scan, and the folders collected up to
     * that row are still returned.
     */
    private ArrayList<FolderItem> loadFolders() {

        ArrayList<FolderItem> folderList = new ArrayList<>();
        FolderItem pictureFolder;
        // Holds every folder path seen so far, in the same order as folderList, so a repeated
        // folder is found with contains instead of a field comparison.
        ArrayList<String> picturePaths = new ArrayList<>();

        Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the image path, file name, bucket name and bucket id are fetched; the query has no
        // selection or sort order, so rows come in the provider's default order.
        String [] projection = {MediaStore.Images.ImageColumns.DATA , MediaStore.Images.Media.DISPLAY_NAME , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID};
        Cursor cursor = getContentResolver().query(allImagesUri, projection, null, null, null);
        try {
            if (cursor != null) {
                // The result of moveToFirst is not checked. With a null or empty cursor the first
                // getString call throws, and the catch below returns an empty list, which shows
                // the no-data label.
                cursor.moveToFirst();
            }
            // Inside this do-while, the continue for a skipped row jumps to the moveToNext
            // condition, so the scan moves on to the next row rather than stopping.
            do{
                pictureFolder = new FolderItem();
                String name_Of_Folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                String absolute_Path_of_image = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                // The folder path is cut at the last occurrence of "<bucket>/" and always ends in
                // a slash. For example, "/storage/emulated/0/DCIM/Camera/a.jpg" with bucket
                // "Camera" gives "/storage/emulated/0/DCIM/Camera/". If the bucket name is missing
                // or not in the path, the row has no folder and is skipped.
                if (absolute_Path_of_image.lastIndexOf(name_Of_Folder+"/") < 0)
                    continue;
                String pathOfFolder = absolute_Path_of_image.substring(0, absolute_Path_of_image.lastIndexOf(name_Of_Folder+"/"))+name_Of_Folder+"/";

                // The first row of a folder creates its entry with a count of 1 and that image as
                // cover. Each later row in the same folder replaces the cover and adds one, so
                // three Camera rows give a count of 3 with the third row's image as cover.
                if(!picturePaths.contains(pathOfFolder)) {

                    picturePaths.add(pathOfFolder);

                    pictureFolder.setPath(pathOfFolder);
                    pictureFolder.setName(name_Of_Folder);
                    pictureFolder.setCoverPath(absolute_Path_of_image);
                    pictureFolder.incrementCount();

                    folderList.add(pictureFolder);

                }else{

                    // Linear search by path. The fresh FolderItem made for this row is discarded
                    // on this branch.
                    for(int i = 0 ; i < folderList.size(); i++){

                        if(folderList.get(i).getPath().equals(pathOfFolder)){
                            folderList.get(i).setCoverPath(absolute_Path_of_image);
                            folderList.get(i).incrementCount();
                        }

                    }

                }

            }while (cursor.moveToNext());

            // Closed here only when the loop ends normally; the catch closes the cursor when a row
            // throws.
            cursor.close();

        }catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }

        // Logs each folder's name, path and cover for debugging; it does not change the result.
        for(int i = 0; i < folderList.size(); i++){
            Log.d("picture folders" , folderList.get(i).getName()+" and path = "+folderList.get(i).getPath()+" "+folderList.get(i).getCoverPath());
        }

        return folderList;
    }

    @Override
    public void onFolderSelected(String path, String folderName) {
        // Trimmed before being sent as extras, so surrounding whitespace from the adapter never
        // reaches the next screen.
        selectedPath = path.trim();
        selectedName = folderName.trim();
        openImageDisplay();
    }

    @Override
    public void onImageSelected(ImageViewHolder holder, int position, ArrayList<ImageItem> items) {

    }

    private void openImageDisplay() {
        // The extras are keyed "folderPath" and "folderName"; the receiving activity must read the
        // same keys.
        Intent i = new Intent(this, ImageDisplayActivity.class);
        i.putExtra("folderPath", selectedPath);
        i.putExtra("folderName", selectedName);
        startActivity(i);
    }

    private void setupToolbar() {
        //Adding toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // The title is fixed for this screen.
        String title = "Image Albums";
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The built-in title is hidden so that only the custom toolbarTitle text view shows the
        // title.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.casting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items still fall through to the superclass call, whose result is returned.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_casting) {
            CastSettingsHelper.showCastDialog(GalleryImagesActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not only on the first, so a change to the ad preferences
        // takes effect when the user returns.
        checkAdPolicy();
    }

    private void checkAdPolicy(){
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always treated as removed, whatever the stored preference says
        removeAds = true;

        if (removeAds) {
            hideAdLayout();
        } else {
            // When removal is off, an ad loads if the consent helper allows ads and the user is
            // either outside the EEA or has already given consent. An EEA user without stored
            // consent is sent to the consent request instead, and a refusal from shouldLoadAds
            // hides the layout.
            if (ConsentHelper.shouldLoadAds(this)) {
                if (PreferenceStore.getInstance().getBoolean("EEA_USER", false)) {
                    if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        loadAds();
                    } else {
                        ConsentHelper.requestConsent(this, GalleryImagesActivity.this);
                    }
                } else {
                    loadAds();
                }
            } else {
                hideAdLayout();
            }
        }
    }

    private void loadAds() {
        // The flag defaults to false, so a native ad is requested only when it has been stored as
        // true; otherwise the ad area is hidden.
        if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            loadNativeAd ();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        // The layout is looked up again on each call instead of being cached in onCreate.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, ScreenMirrorApp.nativeAdUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd ) {
                // Each loaded ad is inflated into a fresh view that replaces whatever
                // native_ad_layout held before.
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure is only logged; the ad containers keep whatever visibility they had.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // The extras bundle, with npa set to "1", is attached only when SHOW_NON_PERSONALIZE_ADS
        // is true; this is how the Mobile Ads SDK asks for non-personalized ads.
        Bundle  extras=new Bundle();
        extras.putString("npa", "1");

        boolean showExtraBundle = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (showExtraBundle) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adLoader.loadAd((adRequest));

    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {

        // Kept so that onPause and onDestroy can release this ad.
        this.nativeAd = nativeAd;

        // The end-of-video callback only calls the superclass and adds no behaviour.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View ctaView = adView.findViewById(R.id.ad_call_to_action);

        // Each asset view is registered with the ad view; setNativeAd is called only at the end,
        // after all views are registered and filled.
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(ctaView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ((TextView)headlineView).setText(nativeAd.getHeadline());
        ((TextView)bodyView).setText(nativeAd.getBody());
        ((Button) ctaView).setText(nativeAd.getCallToAction());

        // Each optional asset is hidden when the ad does not supply it. A missing icon uses GONE
        // and frees its space, while the other assets use INVISIBLE and keep theirs.
        if(nativeAd.getIcon() == null){
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView)iconView).setImageDrawable( nativeAd.getIcon().getDrawable());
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
            ((TextView) storeView).setText( nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView)
                    .setRating((nativeAd.getStarRating().floatValue()));
            starRatingView.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These calls override the visibility chosen above. Body, store and price always end up
        // GONE, and the star rating and advertiser always end up VISIBLE, even when the ad
        // supplied no value for them.
        bodyView.setVisibility(View.GONE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(nativeAd != null){
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stored ad is also destroyed on every pause. The field keeps its reference, so
        // onDestroy calls destroy on the same ad again.
        if(nativeAd != null){
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the toolbar's home item and the system back key come here, so every exit calls
        // finish and then applies GuideStrings.transitionBack.
        super.onBackPressed();
        finishWithTransition();
    }

    private void finishWithTransition() {
        finish();
        GuideStrings.transitionBack(GalleryImagesActivity.this);
    }

}
