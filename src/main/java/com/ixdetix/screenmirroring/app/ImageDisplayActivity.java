/*
 * Full-screen grid of the images whose file path contains the folder path passed in the launch
 * intent, plus a fragment that browses one picture at a time. setupViews reads the folder name and
 * path from the intent, queries MediaStore through queryImages on the main thread, and hands the
 * reversed list to a three-column GalleryImageAdapter. The adapter calls back onImageSelected with
 * the tapped holder and position. The chosen picture opens in a PictureBrowserFragment on the back
 * stack, so the first back press closes that fragment and only the next one leaves the screen. Ad
 * loading uses the same flag and consent sequence as the home screen, with an adaptive banner
 * sized to the screen width.
 */
package com.ixdetix.screenmirroring.app;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.ui.adapter.GalleryImageAdapter;
import com.ixdetix.screenmirroring.ui.adapter.GalleryItemListener;
import com.ixdetix.screenmirroring.ui.adapter.ImageViewHolder;
import com.ixdetix.screenmirroring.rs.model.ImageItem;
import com.ixdetix.screenmirroring.rs.utils.ItemMarginDecoration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.storage.preferences.core.PreferenceStore;

import java.util.ArrayList;

/**
 * Acts as its own GalleryItemListener; only image selection is handled, and folder selection is
 * ignored.
 */
public class ImageDisplayActivity extends AppCompatActivity implements GalleryItemListener {
    InterstitialAd interstitialAd;
    AdRequest bannerRequest, interstitialRequest;
    RelativeLayout adLayout;
    ActionBar actionBar;
    TextView titleView;
    ArrayList<ImageItem> images;
    RecyclerView recyclerView;
    ProgressBar loader;
    /**
     * Null when the intent lacks the extra, in which case string concatenation in queryImages
     * searches for "%null%".
     */
    String folderPath;
    Animation slideAnimation;
    /**
     * Starts empty but is overwritten by the intent extra, which may be null; setupToolbar checks
     * both cases.
     */
    String folderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and full-screen window settings are applied before setContentView in
        // setupViews, since requestWindowFeature must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        GuideStrings.transitionForward(this);
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.activity_image_display);
        // folderName must be read before setupToolbar, which uses it for the title.
        folderName = getIntent().getStringExtra("folderName");
        setupToolbar();
        slideAnimation = AnimationUtils.loadAnimation(ImageDisplayActivity.this, R.anim.view_push);
        folderPath = getIntent().getStringExtra("folderPath");
        images = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(ImageDisplayActivity.this, 3));
        recyclerView.addItemDecoration(new ItemMarginDecoration(ImageDisplayActivity.this));
        loader = findViewById(R.id.loader);
        // images was just created empty, so this block runs on every setupViews call. The loader
        // is shown and hidden within the same main-thread call, so the query blocks the UI while
        // it runs.
        if (images.isEmpty()) {
            loader.setVisibility(View.VISIBLE);
            images = queryImages(folderPath);
            GalleryImageAdapter adapter = new GalleryImageAdapter(images, ImageDisplayActivity.this, ImageDisplayActivity.this);
            recyclerView.setAdapter(adapter);
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageSelected(ImageViewHolder holder, int position, ArrayList<ImageItem> imagesList) {
        // The full list and the tapped index are passed so the browser can start at that picture.
        PictureBrowserFragment fragment = PictureBrowserFragment.newInstance(imagesList, position, ImageDisplayActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Fade());
        }
        // The shared element is the tapped thumbnail, with transition name position + "picture"
        // (for example "4picture" at position 4). Adding the fragment to the back stack is what
        // lets onBackPressed pop the browser.
        getSupportFragmentManager().beginTransaction()
                .addSharedElement(holder.imageView, position + "picture")
                .add(R.id.displayContainer, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Required by GalleryItemListener but not used on this screen.
     */
    @Override
    public void onFolderSelected(String folderPath, String folderName) {

    }

    /**
     * Reads DATA, DISPLAY_NAME and SIZE for every external image whose DATA path contains path
     * anywhere, because the argument is wrapped as %path%. For "/DCIM/Camera", both
     * ".../DCIM/Camera/a.jpg" and ".../DCIM/Camera2/b.jpg" match, and any % or _ inside path acts
     * as a wildcard.
     */
    public ArrayList<ImageItem> queryImages(String path) {
        ArrayList<ImageItem> imagesList = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        String[] selectionArgs = {"%" + path + "%"};
        ImageItem fileItem;
        ArrayList<ImageItem> reverseIndexList;
        Cursor cursor = getContentResolver().query(images, projection, MediaStore.Images.Media.DATA + " like ? ", selectionArgs, null);
        try {
            // With an empty result the first getString throws, and the catch returns the
            // still-empty list; a null cursor also ends up in the catch.
            cursor.moveToFirst();
            do {
                fileItem = new ImageItem();
                fileItem.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                fileItem.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                fileItem.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                imagesList.add(fileItem);
            } while (cursor.moveToNext());
            cursor.close();
            // newest entries first
            reverseIndexList = new ArrayList<ImageItem>();
            // Walks from the last index down to 0, so rows [a, b, c] come back as [c, b, a].
            for (int position = imagesList.size() - 1; position > -1; position--) {
                reverseIndexList.add(imagesList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            // On a failure after some rows were read, the list built so far is returned in cursor
            // order, not reversed.
            return imagesList;
        }
        return reverseIndexList;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleView = findViewById(R.id.toolbar_title);
        // Falls back to a fixed title when the extra is missing or empty.
        if (folderName != null && folderName.length() > 0)
            titleView.setText(folderName);
        else
            titleView.setText("Gallery Images");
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
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The cast action opens the same cast-settings dialog that the home screen's manual
            // mode tile uses.
            case R.id.action_casting:
                CastSettingsHelper.showCastDialog(ImageDisplayActivity.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
    }

    /**
     * Same order of checks as the home screen: ad flag, ConsentHelper.shouldLoadAds, then stored
     * consent for EEA users; every negative branch hides the ad container.
     */
    private void refreshAds() {
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // ads stay switched off whatever the stored flag says
        removeAds = true;
        if (!removeAds) {
            if (ConsentHelper.shouldLoadAds(ImageDisplayActivity.this)) {
                if (PreferenceStore.getInstance().getBoolean("EEA_USER", false)) {
                    if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false))
                        loadAds();
                    else
                        ConsentHelper.requestConsent(this, ImageDisplayActivity.this);
                } else {
                    loadAds();
                }
            } else {
                hideAdLayout();
            }
        } else
            hideAdLayout();
    }

    private void loadAds() {
        if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            loadBannerAd();
            loadInterstitialAd();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void loadBannerAd() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            bannerRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        else
            bannerRequest = new AdRequest.Builder().build();

        // The container is made visible before the banner is attached, which reverses any earlier
        // hideAdLayout.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        AdView bannerAd = new AdView(ImageDisplayActivity.this);
        bannerAd.setAdSize(createAdSize());
        bannerAd.setAdUnitId(ScreenMirrorApp.bannerAdUnitId);
        bannerAd.loadAd(bannerRequest);
        adLayout.addView(bannerAd);
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner; for example,
     * 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitialAd() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
                interstitialRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            else
                interstitialRequest = new AdRequest.Builder().build();

            // A fresh InterstitialAd replaces the previous one on each load; it is shown only when
            // leaving this screen.
            interstitialAd = new InterstitialAd(ImageDisplayActivity.this);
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
                    // Here the interstitial appears only on exit, so closing it always ends in
                    // exitScreen.
                    exitScreen();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With the picture browser shown, back only closes it and the grid stays.
        if (getSupportFragmentManager().popBackStackImmediate())
            return;
        // Reached only when no fragment was popped; super.onBackPressed finishes the activity, and
        // exitScreen then calls finish again and plays the backward transition.
        super.onBackPressed();
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        removeAds = true;
        if (!removeAds)
            showInterstitialOrExit();
        else
            exitScreen();
    }

    /**
     * Leaves at once when the ad is null or not yet loaded, so exit is never held up by an ad.
     */
    private void showInterstitialOrExit() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                exitScreen();
        } else
            exitScreen();
    }

    /**
     * Closes the screen, then asks GuideStrings for the backward transition, the counterpart of
     * transitionForward in onCreate.
     */
    private void exitScreen() {
        this.finish();
        GuideStrings.transitionBack(ImageDisplayActivity.this);
    }
}
