/*
 * Shows a screen of media type rows that open other screens: the images row starts
 * GalleryImagesActivity and the videos row starts VideoAlbumListActivity. The toolbar shows a
 * fixed title and a back arrow, and both the arrow and the back key finish the screen with the
 * back transition from GuideStrings.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class FileSelectionActivity extends AppCompatActivity {
    TextView titleText;
    ActionBar actionBar;

    RelativeLayout imagesLayout, videosLayout, audiosLayout;
    WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forward transition runs before the layout is built.
        GuideStrings.transitionForward(this);
        initViews();
    }

    @SuppressLint("WifiManagerLeak")
    private void initViews() {
        setContentView(R.layout.activity_file_selection);
        setupToolbar();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        imagesLayout = findViewById(R.id.files_rel_images);
        videosLayout = findViewById(R.id.files_rel_videos);
        audiosLayout = findViewById(R.id.files_rel_audios);
        // Each row hands its click to a small method that starts the matching activity with no
        // extras.
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages();
            }
        });
        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideos();
            }
        });
        audiosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void openImages() {
        startActivity(new Intent(this, GalleryImagesActivity.class));
    }

    private void openVideos() {
        startActivity(new Intent(this, VideoAlbumListActivity.class));
    }

    /**
     * Same toolbar setup as the other screens, but with a fixed literal title in place of a
     * resource string.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleText = findViewById(R.id.toolbar_title);
        titleText.setText("Select Files");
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
        // The arrow goes through onBackPressed so it gets the same finish and transition as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Framework back handling runs first, then exitScreen finishes and plays the back
        // transition.
        super.onBackPressed();
        exitScreen();
    }

    private void exitScreen() {
        finish();
        GuideStrings.transitionBack(this);
    }


}
