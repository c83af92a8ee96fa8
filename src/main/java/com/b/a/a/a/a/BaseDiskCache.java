/*
 * Stores cached images as files under a primary directory, with names made by the
 * FileNameGenerator, and falls back to a reserve directory when the primary one cannot be created.
 * Both save methods write to a sibling ".tmp" file first and rename it onto the target only after
 * a complete write, so the target path never holds a partly written image. On any failure the temp
 * file is deleted. getFile maps a URI to a path and creates directories, and get and both save
 * methods go through it.
 */
package com.b.a.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Базовый дисковый-кеш.
 *
 */
public abstract class BaseDiskCache implements DiskCache {

    /**
     * PNG is lossless, so Android ignores compressQuality while this default format is in use.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    protected final File cacheDir;
    /**
     * May be null, in which case getFile has no fallback directory.
     */
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;

    /**
     * 32 * 1024 = 32768 bytes, used both as the output buffer size and as the chunk size for
     * copyStream.
     */
    protected int bufferSize = 32 * 1024; // 32 Kb
    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    protected int compressQuality = 100;

    /**
     * @param cacheDir основной кеш где храняться файлы картинок
     * @param reserveCacheDir резервный кеш где храняться файлы картинок
     * @param fileNameGenerator генератор имен файлом
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // reserveCacheDir is not checked, because null there means there is no fallback directory.
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File get(String imageUri) {
        return getFile(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File target = getFile(imageUri);
        // A target of ".../cache/abc" gives ".../cache/abc.tmp" in the same directory, so the
        // rename stays within one directory.
        File tmpFile = new File(target.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                // Closing before the rename in the outer finally flushes the buffered bytes into
                // tmpFile.
                IoUtils.closeSilently(os);
            }
        } finally {
            // A failed rename turns success into false. If copyStream throws, loaded stays false,
            // the temp file is deleted and the exception still propagates.
            if (loaded && !tmpFile.renameTo(target)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File target = getFile(imageUri);
        File tmpFile = new File(target.getAbsolutePath() + ".tmp");
        // If the temp file cannot be opened, FileNotFoundException propagates at once and there is
        // nothing to clean up.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
        } finally {
            IoUtils.closeSilently(os);
            if (savedSuccessfully && !tmpFile.renameTo(target)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        // Reached after any outcome that does not throw, so callers must not use the bitmap after
        // calling save.
        bitmap.recycle();
        return savedSuccessfully;
    }

    /** Возвращает полный путь кешированного файла с помощью filename генератора */
    protected File getFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // The primary directory is used if it exists or mkdirs succeeds. Otherwise the reserve is
        // used if it is non-null and exists or can be created. If neither works, the primary path
        // is still returned.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }
}
