/*
 * Builds a VideoView in code as the whole content, attaches a MediaController for playback
 * controls and starts playing at once; the path is read once in onCreate, so it must be set before
 * this screen starts.
 */
package com.ixdetix.screenmirroring.app;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video picked in VideoAdapter, whose path arrives through GuideStrings.selectedVideoPath.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideStrings.transitionForward(this);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(GuideStrings.selectedVideoPath);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes the screen, then runs GuideStrings.transitionBack.
        finish();
        GuideStrings.transitionBack(this);
    }
}
