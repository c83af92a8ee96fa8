/*
 * Covers the video flow: rows in the video media table, an album list built from their buckets,
 * one album's video list, and the player. The album and list screens are read only after
 * AppRun.finishAsyncTasks, once their adapters are filled.
 */
package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.rs.model.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {

    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Sets only path, bucket id and bucket name, leaving the table's other columns null.
     */
    private static void video(String path, String bucketId, String bucketName) {
        AppRun.addMedia(VIDEO, "_data", path, "bucket_id", bucketId, "bucket_display_name", bucketName);
    }

    private static VideoAlbumListActivity openAlbums(HomeActivity home) throws Exception {
        VideoAlbumListActivity albums = AppRun.openGranted(home, R.id.files_rel_videos, VideoAlbumListActivity.class);
        AppRun.finishAsyncTasks();
        return albums;
    }

    @Test
    public void homeToAlbumsToAnAlbumsVideosToThePlayer() throws Exception {
        HomeActivity home = AppRun.launch();
        video("/sdcard/Movies/Trips/beach.mp4", "11", "Trips");
        video("/sdcard/DCIM/Camera/party.mp4", "22", "Camera");
        video("/sdcard/Movies/Trips/hills.mp4", "11", "Trips");
        video("/sdcard/DCIM/Camera/cake.mp4", "22", "Camera");
        video("/sdcard/DCIM/Camera/dog.mp4", "22", "Camera");

        VideoAlbumListActivity albums = openAlbums(home);
        RecyclerView grid = albums.findViewById(R.id.Videolist_recycler_view);
        // After loading, the progress view is hidden and one managed cursor is registered. Camera
        // (3) is expected in row 0 and Trips (2) in row 1, which is not insertion order.
        assertEquals(View.GONE, albums.findViewById(R.id.lin_progress).getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, shadowOf(albums).getManagedCursors().size());
        assertEquals("Camera (3)", AppRun.text(AppRun.row(grid, 0), R.id.album_row_txt_title));
        assertEquals("Trips (2)", AppRun.text(AppRun.row(grid, 1), R.id.album_row_txt_title));
        // Tapping Trips lists beach.mp4 then hills.mp4, the order they were inserted.
        AppRun.row(grid, 1).performClick();

        VideoListActivity list = AppRun.next(albums, VideoListActivity.class);
        AppRun.finishAsyncTasks();
        RecyclerView videos = list.findViewById(R.id.video_list);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("beach.mp4", AppRun.text(AppRun.row(videos, 0), R.id.video_title));
        assertEquals("hills.mp4", AppRun.text(AppRun.row(videos, 1), R.id.video_title));
        AppRun.row(videos, 1).performClick();

        VideoPlayerActivity player = AppRun.next(list, VideoPlayerActivity.class);
        // The player's VideoView gets the tapped row's _data path.
        assertEquals("/sdcard/Movies/Trips/hills.mp4", shadowOf(player.videoView).getVideoPath());
    }

    @Test
    public void bucketsSharingANameMakeOneAlbumCountedByItsOwnBucket() throws Exception {
        HomeActivity home = AppRun.launch();
        video("/sdcard/DCIM/Camera/a.mp4", "22", "Camera");
        video("/sdcard/DCIM/Camera/b.mp4", "22", "Camera");
        video("/sdcard/Phone/Camera/c.mp4", "33", "Camera");

        VideoAlbumListActivity albums = openAlbums(home);
        assertEquals(1, albums.albums.size());
        AlbumItem album = albums.albums.get(0);
        assertEquals("Camera", album.albumName);
        // Buckets 22 and 33 share the name Camera and form one album. Its count follows whichever
        // bucket id the album kept: 2 for 22, 1 for 33.
        assertEquals(album.bucketId.equals("22") ? 2 : 1, album.videoCount);
    }

    @Test
    public void noVideosGiveNoAlbumsAndAnUnknownBucketAnEmptyList() throws Exception {
        VideoAlbumListActivity albums = openAlbums(AppRun.launch());
        // Unlike the empty image gallery, an empty video store still gets an adapter, with zero
        // items.
        assertEquals(0, ((RecyclerView) albums.findViewById(R.id.Videolist_recycler_view)).getAdapter().getItemCount());

        video("/sdcard/DCIM/Camera/a.mp4", "22", "Camera");
        // The AlbumName extra carries a bucket id; 44 matches no inserted row, so the list stays
        // empty.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("AlbumName", "44");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        AppRun.finishAsyncTasks();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }
}
