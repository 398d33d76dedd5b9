/*
 * Builds cache and download directory paths under the app's internal or external cache root,
 * creating them on demand, and adds small stream and cursor helpers. init must run first, because
 * it captures the two root directories that getDirImpl resolves every path against. Each path has
 * the form root/topLevel/.dxfiles/name, and the name segment is dropped when it is blank.
 */
package com.daldato.library.dxbase;

import android.content.Context;
import android.database.Cursor;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DXFileUtils {
    /**
     * Both roots stay null until init runs, so every directory method depends on init having been
     * called with a Context.
     */
    private static File externalCacheDir;
    private static File internalCacheDir;

    private static boolean initialized = false;

    /**
     * Check if dir exists. If it's not a dir, kill it and create new one.
     */
    public static boolean ensureDirectory(File dir) {
        // A plain file sitting at the path would block mkdirs, so it is deleted first.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        // Returns true when the directory already existed or was just created, including any
        // missing parents.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean ensureDirectory(String dir) {
        File f = new File(dir);
        return ensureDirectory(f);
    }

    /**
     * Get available disk space.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableBytes(File f) {
        // Free space is availableBlocks times blockSize, computed in long; for example, 1000
        // blocks of 4096 bytes gives 4,096,000.
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static File getDirImpl(String topLevel, String downloadCacheDir, boolean internal) {
        return getDirImpl(topLevel, downloadCacheDir, internal, true);
    }

    /**
     * Example: topLevel "download" with name " apk " resolves to root/download/.dxfiles/apk,
     * because the name is trimmed; a null or all-blank name resolves to root/download/.dxfiles.
     */
    public static File getDirImpl(String topLevel, String downloadCacheDir, boolean internal, boolean createDir) {
        File baseDir = internal ? internalCacheDir : externalCacheDir;
        File topDir = new File(baseDir, topLevel);
        File miscFilesDir = new File(topDir, ".dxfiles");
        File specificDir = null;
        if (downloadCacheDir != null) {
            String trimed = downloadCacheDir.trim();
            if (trimed.length() > 0) {
                specificDir = new File(miscFilesDir, trimed);
            }
        }
        specificDir = specificDir != null ? specificDir : miscFilesDir;

        // With createDir false the path is only computed and the disk is left untouched; the
        // result of ensureDirectory is not checked either way.
        if (createDir) {
            ensureDirectory(specificDir.getPath());
        }
        return specificDir;
    }

    public static File getDownloadCacheDir(boolean isInternal, String name) {
        return getDirImpl(".cache", name, isInternal);
    }

    public static File getDownloadDir(boolean isInternal, String name) {
        return getDirImpl("download", name, isInternal);
    }

    public static File getExternalCacheDir(String name) {
        return getDownloadCacheDir(false, name);
    }

    /**
     * Internal cache uses the top level "cache", while getDownloadCacheDir uses ".cache", so the
     * two never share a folder.
     */
    public static File getInternalCacheDir(String name) {
        return getDirImpl("cache", name, true);
    }

    public static void init(Context context) {
        // Only the first call captures the roots; later calls, even with another Context, change
        // nothing.
        if (!initialized) {
            externalCacheDir = context.getExternalCacheDir();
            internalCacheDir = context.getCacheDir();
            initialized = true;
        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1, so an empty stream yields an empty array; the
     * stream is left open for the caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuilder = new ByteArrayOutputStream(1024);
        byte[] readBuffer = new byte[1024];
        do {
            int read = inputStream.read(readBuffer, 0, readBuffer.length);
            if (read == -1) {
                break;
            }

            byteBuilder.write(readBuffer, 0, read);
        } while (true);

        return byteBuilder.toByteArray();
    }

    /**
     * Any Throwable from close is swallowed, and its stack trace is printed only when
     * DXBConfig.DEBUG is set.
     */
    public static void silentlyClose(Cursor c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Throwable e) {
            if (DXBConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only IOException is swallowed here; runtime exceptions from close still propagate.
     */
    public static void silentlyClose(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }
}
