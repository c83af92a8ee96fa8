/*
 * Tests BaseDiskCache through a minimal subclass on Robolectric, each test in its own temporary
 * folder, with file names taken from the text after a URI's last slash. It checks stream and
 * bitmap saves, a cancelled copy, the fallback to the reserve directory and the constructor's null
 * checks.
 */
package com.b.a.a.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final FileNameGenerator NAMES = uri -> uri.substring(uri.lastIndexOf('/') + 1);

    /** A caller's cache: the members that BaseDiskCache leaves to its subclass. */
    private static class Cache extends BaseDiskCache {
        Cache(File cacheDir, File reserveCacheDir, FileNameGenerator names) {
            super(cacheDir, reserveCacheDir, names);
        }

        @Override
        public File getDirectory() {
            return cacheDir;
        }

        @Override
        public boolean remove(String imageUri) {
            // Deletes whatever file get resolves, so after a fallback it removes the copy in the
            // reserve directory.
            return get(imageUri).delete();
        }

        @Override
        public void close() {
        }

        @Override
        public void clear() {
        }
    }

    @Test
    public void savesStreamsAndBitmapsUnderTheirGeneratedNames() throws Exception {
        // The folder is not created beforehand, so the first save relies on the mkdirs inside
        // getFile.
        File dir = new File(temp.getRoot(), "cache");
        Cache cache = new Cache(dir, null, NAMES);
        byte[] data = {1, 2, 3, 4, 5};

        assertTrue(cache.save("http://host/a.jpg", new ByteArrayInputStream(data), null));
        assertEquals(new File(dir, "a.jpg"), cache.get("http://host/a.jpg"));
        assertArrayEquals(data, Files.readAllBytes(cache.get("http://host/a.jpg").toPath()));

        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Saving a bitmap recycles it, so the check below decodes the written file instead of
        // reusing the bitmap.
        assertTrue(cache.save("http://host/b.png", bitmap));
        Bitmap read = BitmapFactory.decodeFile(new File(dir, "b.png").getPath());
        assertEquals(3, read.getWidth());
        // The temp file was renamed into place, so no .tmp file remains beside the result.
        assertFalse(new File(dir, "b.png.tmp").exists());
    }

    @Test
    public void aCancelledCopyLeavesNeitherTheFileNorItsTmp() throws Exception {
        File dir = temp.newFolder("cache");
        Cache cache = new Cache(dir, null, NAMES);
        // The listener returns false, which cancels the copy; save then deletes the temp file and
        // reports false.
        assertFalse(cache.save("http://host/a.jpg", new ByteArrayInputStream(new byte[100_000]), (current, total) -> false));
        assertFalse(new File(dir, "a.jpg").exists());
        assertFalse(new File(dir, "a.jpg.tmp").exists());
    }

    @Test
    public void aCacheFolderThatCannotBeMadeFallsBackToTheReserve() throws Exception {
        // A plain file as parent means "blocker/cache" can never be made, which forces getFile
        // onto the reserve directory that mkdirs then creates.
        File blocker = temp.newFile("blocker");
        File reserve = new File(temp.getRoot(), "reserve");
        Cache cache = new Cache(new File(blocker, "cache"), reserve, NAMES);
        assertEquals(new File(reserve, "a.jpg"), cache.get("http://host/a.jpg"));
        assertTrue(cache.save("http://host/a.jpg", new ByteArrayInputStream(new byte[]{7}), null));
        assertTrue(new File(reserve, "a.jpg").exists());
    }

    @Test
    public void nullCacheFolderOrGeneratorIsRefused() {
        for (Runnable make : new Runnable[]{
                () -> new Cache(null, null, NAMES), () -> new Cache(temp.getRoot(), null, null)}) {
            try {
                make.run();
                // Reached only if the constructor accepted the null; AssertionError escapes the
                // catch below and fails the test.
                throw new AssertionError("accepted a null argument");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
