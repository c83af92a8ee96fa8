/*
 * Drives the audio job end to end: each test launches the app, inserts media rows, grants storage
 * and opens the list through the home entry, then reads rows laid out at phone size. It checks
 * ordering by title, hour:minute:second durations and the intent that a tapped row sends.
 */
package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudiosJobTest {

    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Stores the duration in milliseconds, as the list reads it, with the file under the external
     * Music folder.
     */
    private static String track(String title, long seconds, String fileName) {
        String path = new File(Environment.getExternalStorageDirectory(), "Music/" + fileName).getPath();
        AppRun.addMedia(AUDIO, "title", title, "duration", String.valueOf(seconds * 1000), "_data", path);
        return path;
    }

    private static AudiosListActivity openAudios(HomeActivity home) {
        return AppRun.openGranted(home, R.id.files_rel_audios, AudiosListActivity.class);
    }

    @Test
    public void homeToTheAudioListToOpeningATrackInAPlayerApp() throws Exception {
        HomeActivity home = AppRun.launch();
        // Rows go in before the list opens, because the list queries the media store only when it
        // is created.
        track("Morning", 3725, "morning.mp3");
        track("Evening", 61, "evening.mp3");

        AudiosListActivity audios = openAudios(home);
        RecyclerView list = audios.findViewById(R.id.audio_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Evening comes first although it was inserted second, since the query sorts titles
        // ascending.
        assertEquals("Evening", AppRun.text(AppRun.row(list, 0), R.id.audio_name));
        // 61 s is 0 h, 1 min and 1 s, so 00:01:01.
        assertEquals("00:01:01", AppRun.text(AppRun.row(list, 0), R.id.audio_duration));
        assertEquals("Morning", AppRun.text(AppRun.row(list, 1), R.id.audio_name));
        // 3725 s is 1 h plus 125 s, which is 2 min and 5 s, so 01:02:05.
        assertEquals("01:02:05", AppRun.text(AppRun.row(list, 1), R.id.audio_duration));
        AppRun.row(list, 1).performClick();

        Intent open = shadowOf(audios).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        // The file is shared as a content URI under the app's .provider authority with read
        // permission granted, not as a raw path.
        assertEquals("content", open.getData().getScheme());
        assertEquals(audios.getPackageName() + ".provider", open.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void durationsOverADayKeepCountingHours() throws Exception {
        HomeActivity home = AppRun.launch();
        track("Long night", 90061, "night.mp3");
        RecyclerView list = openAudios(home).findViewById(R.id.audio_list);
        // 90061 s is 25 h plus 61 s, so hours run on past 24; 90,061,000 ms still fits the int
        // duration.
        assertEquals("25:01:01", AppRun.text(AppRun.row(list, 0), R.id.audio_duration));
    }

    @Test
    public void aFileOutsideTheProviderPathsOpensNothing() throws Exception {
        HomeActivity home = AppRun.launch();
        AppRun.addMedia(AUDIO, "title", "System", "duration", "1000", "_data", "/system/media/audio/beep.ogg");
        AudiosListActivity audios = openAudios(home);
        AppRun.row(audios.findViewById(R.id.audio_list), 0).performClick();
        assertNull(shadowOf(audios).getNextStartedActivity());
    }
}
