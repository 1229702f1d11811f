package com.quaralia.core.util.common;

import android.content.Context;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.file.FileUtil;

import java.io.File;

/**
 * The app's own storage layout: the storage root (the app's external files directory, else its
 * internal one) with typed sub-directories (download, image, screenshot ...), and the app's
 * external cache that the settings page measures and clears. Directory paths end with "/".
 */
public class AppInfo {

    /** Root of the app's files, ending with "/"; created when missing. */
    public static String getStoragePath() {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return ensureDir(root);
    }

    /** Sub-directory of the storage root for one kind of file (e.g. "download"), ending with "/". */
    public static String getTypeDirectory(String type) {
        if (type == null || type.isEmpty()) {
            return getStoragePath();
        }
        return ensureDir(new File(getStoragePath(), type));
    }

    public static String getDownloadPath() {
        return getTypeDirectory("download");
    }

    public static String getImageDir() {
        return getTypeDirectory("image");
    }

    public static String getScreenshotDirectory() {
        return getTypeDirectory("screenshot");
    }

    /** Bytes held in the app's external cache. */
    public static long getCacheSize() {
        File cache = AppContext.getContext().getExternalCacheDir();
        return cache == null ? 0 : FileUtil.getFolderSize(cache);
    }

    /** Empties the app's external cache. */
    public static void clearCache() {
        File cache = AppContext.getContext().getExternalCacheDir();
        if (cache != null) {
            File[] children = cache.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtil.deleteFile(child);
                }
            }
        }
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}
