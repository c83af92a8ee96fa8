/*
 * Drives the picture flow with rows put into the images media table through AppRun.addMedia. The
 * gallery groups those rows into folders, and a tapped folder opens ImageDisplayActivity's grid. A
 * tapped picture then shows PictureBrowserFragment, with a pager, an indicator strip and a slide
 * show. Other tests pin down folder paths and covers, a folder's own picture list and its order,
 * position kept across recreation, the empty store, and denied permission. Every test that inserts
 * rows calls AppRun.launch first.
 */
package com.ixdetix.screenmirroring.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.ixdetix.screenmirroring.rs.model.FolderItem;
import com.ixdetix.screenmirroring.ui.adapter.FolderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * The display name is the text after the last slash, so "/sdcard/DCIM/Camera/a.jpg" gives
     * "a.jpg". A path without a slash gives -1 + 1 = 0, which keeps the whole path. bucket_id is
     * the bucket name's String.hashCode as text, so equal names always share an id.
     */
    private static void picture(String path, String bucket) {
        AppRun.addMedia(IMAGES, "_data", path, "_display_name", path.substring(path.lastIndexOf('/') + 1),
                "bucket_display_name", bucket, "bucket_id", String.valueOf(bucket.hashCode()), "_size", "100");
    }

    /**
     * Reads the colour of the activeImage background in one indicator row; the cast requires a
     * ColorDrawable background. The tests expect TRANSPARENT on the selected row and #8c000000 on
     * others.
     */
    private static int overlay(RecyclerView indicators, int position) {
        return ((ColorDrawable) AppRun.row(indicators, position).findViewById(R.id.activeImage).getBackground()).getColor();
    }

    /**
     * Opens the images entry from home through AppRun.openGranted and returns the
     * GalleryImagesActivity it reaches.
     */
    private static GalleryImagesActivity openGallery(HomeActivity home) {
        return AppRun.openGranted(home, R.id.files_rel_images, GalleryImagesActivity.class);
    }

    @Test
    public void homeToFolderToPictureBrowserWithIndicatorAndSlideShow() throws Exception {
        HomeActivity home = AppRun.launch();
        picture("/sdcard/DCIM/Camera/a.jpg", "Camera");
        picture("/sdcard/DCIM/Camera/b.jpg", "Camera");
        picture("/sdcard/DCIM/Camera/c.jpg", "Camera");
        picture("/sdcard/Pictures/Shots/x.png", "Shots");

        GalleryImagesActivity gallery = openGallery(home);
        RecyclerView folders = gallery.findViewById(R.id.folderRecycler);
        // Two bucket names give two folders, and each label has the form "name (count) " with a
        // trailing space.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera (3) ", AppRun.text(AppRun.row(folders, 0), R.id.folderName));
        assertEquals("Shots (1) ", AppRun.text(AppRun.row(folders, 1), R.id.folderName));
        // Tapping the first folder's cover picture opens the picture grid for Camera.
        AppRun.row(folders, 0).findViewById(R.id.folderPic).performClick();

        ImageDisplayActivity display = AppRun.next(gallery, ImageDisplayActivity.class);
        assertEquals("Camera", AppRun.text(display.getWindow().getDecorView(), R.id.toolbar_title));
        RecyclerView grid = display.findViewById(R.id.recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        // idle lets the tap's fragment transaction run before the fragment is looked up.
        AppRun.row(grid, 1).performClick();
        AppRun.idle();

        PictureBrowserFragment fragment = (PictureBrowserFragment) display.getSupportFragmentManager()
                .findFragmentById(R.id.displayContainer);
        View browser = fragment.getView();
        ViewPager pager = browser.findViewById(R.id.imagePager);
        RecyclerView indicators = browser.findViewById(R.id.indicatorRecycler);
        // The pager opens on the tapped index 1, whose indicator is clear while the others stay
        // dimmed.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.TRANSPARENT, overlay(indicators, 1));
        assertEquals(Color.parseColor("#8c000000"), overlay(indicators, 0));

        // Tapping indicator 2 moves the pager to it and moves the clear overlay from row 1 to row
        // 2.
        AppRun.row(indicators, 2).findViewById(R.id.imageIndicator).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.TRANSPARENT, overlay(indicators, 2));
        assertEquals(Color.parseColor("#8c000000"), overlay(indicators, 1));

        // Each tap on a pager page toggles the indicator strip between GONE and VISIBLE.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, indicators.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, indicators.getVisibility());

        browser.findViewById(R.id.lin_slide_show).performClick();
        assertEquals("Stop", AppRun.text(browser, R.id.lbl_slide_show));
        // Polls for up to five seconds of real time, sleeping 100 ms and running idle each round,
        // until the pager leaves the last item. With three pictures it is expected to wrap from 2
        // back to 0.
        long until = System.nanoTime() + 5_000_000_000L;
        while (pager.getCurrentItem() == 2 && System.nanoTime() < until) {
            Thread.sleep(100);
            AppRun.idle();
        }
        assertEquals(0, pager.getCurrentItem());
        browser.findViewById(R.id.lin_slide_show).performClick();
        assertEquals("Start", AppRun.text(browser, R.id.lbl_slide_show));

        // The casting menu item is expected to show a dialog.
        shadowOf(display).clickMenuItem(R.id.action_casting);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The slide show restarts first, so the back press must clear a running timer. The first
        // back removes the fragment and nulls slideTimer but keeps the activity, and the second
        // back finishes it.
        browser.findViewById(R.id.lin_slide_show).performClick();
        display.onBackPressed();
        assertNull(display.getSupportFragmentManager().findFragmentById(R.id.displayContainer));
        assertNull(fragment.slideTimer);
        assertFalse(display.isFinishing());
        display.onBackPressed();
        assertTrue(display.isFinishing());
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void foldersGroupByPathWithTheirLastPictureAsCover() throws Exception {
        HomeActivity home = AppRun.launch();
        picture("/sdcard/Camera/DCIM/Camera/a.jpg", "Camera");
        picture("/sdcard/Pictures/b.jpg", "Pictures");
        picture("/sdcard/Camera/DCIM/Camera/c.jpg", "Camera");

        GalleryImagesActivity gallery = openGallery(home);
        // Reads FolderAdapter's private folders list by reflection; renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = FolderAdapter.class.getDeclaredField("folders");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<FolderItem> folders = (List<FolderItem>) field.get(
                ((RecyclerView) gallery.findViewById(R.id.folderRecycler)).getAdapter());
        assertEquals(2, folders.size());
        // A folder's path is the picture path up to its last slash. Inserting a, b, c makes Camera
        // the first folder, with c.jpg, the last of its two pictures, as its cover.
        assertEquals("/sdcard/Camera/DCIM/Camera/", folders.get(0).getPath());
        assertEquals("/sdcard/Camera/DCIM/Camera/c.jpg", folders.get(0).getCoverPath());
        assertEquals(2, folders.get(0).getNumberOfPics());
        assertEquals("/sdcard/Pictures/", folders.get(1).getPath());
    }

    @Test
    public void aFolderListsOnlyItsOwnPicturesNewestFirst() throws Exception {
        AppRun.launch();
        picture("/sdcard/DCIM/Camera/old.jpg", "Camera");
        picture("/sdcard/DCIM/Camera2/other.jpg", "Camera2");
        picture("/sdcard/DCIM/Camera/new.jpg", "Camera");

        // folderPath ends with a slash, so "/sdcard/DCIM/Camera2/other.jpg" must be left out even
        // though it shares the "/sdcard/DCIM/Camera" prefix. new.jpg, inserted after old.jpg, is
        // expected first.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageDisplayActivity.class)
                .putExtra("folderPath", "/sdcard/DCIM/Camera/").putExtra("folderName", "Camera");
        ImageDisplayActivity display = Robolectric.buildActivity(ImageDisplayActivity.class, open).setup().get();
        assertEquals(2, display.images.size());
        assertEquals("/sdcard/DCIM/Camera/new.jpg", display.images.get(0).getPicturePath());
        assertEquals("/sdcard/DCIM/Camera/old.jpg", display.images.get(1).getPicturePath());
    }

    @Test
    public void theRecreatedPictureBrowserShowsTheSamePicture() throws Exception {
        AppRun.launch();
        picture("/sdcard/DCIM/Camera/a.jpg", "Camera");
        picture("/sdcard/DCIM/Camera/b.jpg", "Camera");
        // This intent carries no folderName extra, only folderPath.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageDisplayActivity.class)
                .putExtra("folderPath", "/sdcard/DCIM/Camera/");
        ActivityController<ImageDisplayActivity> controller = Robolectric.buildActivity(ImageDisplayActivity.class, open).setup();
        AppRun.row((RecyclerView) controller.get().findViewById(R.id.recycler), 1).performClick();
        AppRun.idle();

        // recreate() destroys and rebuilds the activity; the browser from the new fragment manager
        // must still be on picture 1 with indicator 1 clear.
        View browser = ((PictureBrowserFragment) controller.recreate().get().getSupportFragmentManager()
                .findFragmentById(R.id.displayContainer)).getView();
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.imagePager)).getCurrentItem());
        assertEquals(Color.TRANSPARENT, overlay(browser.findViewById(R.id.indicatorRecycler), 1));
    }

    @Test
    public void anEmptyMediaStoreShowsTheNoDataLabel() throws Exception {
        // With no rows inserted, the no-data label shows and the folder list gets no adapter at
        // all.
        GalleryImagesActivity gallery = openGallery(AppRun.launch());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_lbl_no_data).getVisibility());
        assertNull(((RecyclerView) gallery.findViewById(R.id.folderRecycler)).getAdapter());
    }

    @Test
    public void deniedPermissionLeavesTheUserOnTheHomeScreen() throws Exception {
        HomeActivity home = AppRun.launch();
        TedPermissionActivity permission = AppRun.tapThroughPermission(home, R.id.files_rel_images);
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        // Both entries of the grant result array are DENIED, and the request code and permission
        // names are echoed from the last request.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(permission.isFinishing());
        // The only activity started from home is the system permission request, so the next start
        // is null and no gallery opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
