/*
 * Shows a guide screen whose body text is always GuideStrings.hdmiGuideText and whose toolbar
 * title depends on how GuideStrings.appGuideKey compares with two tags. The toolbar offers back
 * navigation and a casting dialog. On every resume checkAdPolicy runs the same consent and
 * preference checks as the gallery screen, but loads a banner ad into ad_layout instead of a
 * native ad; with the removal flag forced to true, the layout is hidden.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.storage.preferences.core.PreferenceStore;

public class HDMIGuideActivity extends AppCompatActivity {

    RelativeLayout adLayout;
    AdRequest adRequest;
    ActionBar actionBar;

    TextView toolbarTitle;
    TextView guidanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @SuppressLint("WifiManagerLeak")
    private void initViews() {
        setContentView(R.layout.activity_hdmi_guide);
        setupToolbar();
        guidanceText = findViewById(R.id.guide_txt_guidance);
        // The body text is the same whichever guide tag is set; only the title changes.
        guidanceText.setText(GuideStrings.hdmiGuideText);
    }

    private void setupToolbar() {
        //Adding toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // The comparison ignores case. If the key matches neither tag, no title is set here and
        // the text view keeps its layout text.
        if (GuideStrings.appGuideKey.equalsIgnoreCase(GuideStrings.appGuideTag)) {
            String title = "Screen Mirroring Guide";
            toolbarTitle.setText(title);
        } else if (GuideStrings.appGuideKey.equalsIgnoreCase(GuideStrings.hdmiGuideTag)) {
            String title = "HDMI Guide";
            toolbarTitle.setText(title);
        }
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
            CastSettingsHelper.showCastDialog(HDMIGuideActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so a change to the stored ad preferences applies when
        // the user returns.
        checkAdPolicy();
    }

    private void checkAdPolicy(){
        boolean removeAds = PreferenceStore.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always treated as removed, whatever the stored preference says
        removeAds = true;
        if (removeAds) {
            hideAdLayout();
        } else {
            // A banner loads when the consent helper allows ads and the user is either outside the
            // EEA or has already given consent. An EEA user without stored consent is sent to the
            // consent request instead.
            if (ConsentHelper.shouldLoadAds(this)) {
                if (PreferenceStore.getInstance().getBoolean("EEA_USER", false)) {
                    if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        loadAds();
                    } else {
                        ConsentHelper.requestConsent(this, HDMIGuideActivity.this);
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
        // The flag defaults to false, so a banner is requested only when it has been stored as
        // true.
        if (PreferenceStore.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            loadBannerAd();
        } else {
            hideAdLayout();
        }
    }

    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void loadBannerAd() {

        Bundle extras=new Bundle();
        extras.putString("npa", "1");

        // The npa extras go into the request only when SHOW_NON_PERSONALIZE_ADS is true; otherwise
        // a plain request is built.
        boolean showExtraBundle = PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (showExtraBundle) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // The layout is made visible before a new standard-size banner is created, given the app's
        // banner unit id, loaded with the request built above and added to it.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(ScreenMirrorApp.bannerAdUnitId);
        adView.loadAd(adRequest);
        adLayout.addView(adView);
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
        GuideStrings.transitionBack(HDMIGuideActivity.this);
    }
}
