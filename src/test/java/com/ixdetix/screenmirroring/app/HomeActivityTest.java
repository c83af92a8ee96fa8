package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsOnTheHomeScreenWithItsSixEntries() throws Exception {
        HomeActivity home = AppRun.launch();

        assertEquals("Screen Mirroring", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        for (int entry : new int[]{R.id.home_rel_auto_mode, R.id.home_rel_manual_mode, R.id.home_rel_hdmi_guide,
                R.id.files_rel_images, R.id.files_rel_videos, R.id.files_rel_audios}) {
            assertEquals(View.VISIBLE, home.findViewById(entry).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
    }
}
