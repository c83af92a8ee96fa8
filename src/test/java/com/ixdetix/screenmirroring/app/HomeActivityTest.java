/*
 * Launches the app under Robolectric and checks what the home screen shows: the toolbar title, six
 * visible entry views and a hidden ad layout. It then draws the whole window into a bitmap and
 * writes it out as a PNG image.
 */
package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Native graphics mode makes View.draw put real pixels into the bitmap, so the saved PNG shows the
 * rendered screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /** Also the README's start command: it saves what the home screen shows to target/home-screen.png. */
    @Test
    public void startsOnTheHomeScreenWithItsSixEntries() throws Exception {
        HomeActivity home = AppRun.launch();

        assertEquals("Screen Mirroring", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // Both the home entries and the three files entries are expected to be visible on the
        // first screen.
        for (int entry : new int[]{R.id.home_rel_auto_mode, R.id.home_rel_manual_mode, R.id.home_rel_hdmi_guide,
                R.id.files_rel_images, R.id.files_rel_videos, R.id.files_rel_audios}) {
            assertEquals(View.VISIBLE, home.findViewById(entry).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws
        // IllegalArgumentException if either dimension is zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws; try-with-resources closes the stream even when
        // compress fails.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
