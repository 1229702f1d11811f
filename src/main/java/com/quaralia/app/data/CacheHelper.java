package com.quaralia.app.data;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.file.FileUtil;

import java.io.File;

/**
 * The session's local cache: the web pages' cookies and web storage (where the platform pages keep
 * their login) and a working directory under the app's cache ("session") for files fetched during
 * a session. Made ready when the main page opens, emptied when the session ends.
 */
public class CacheHelper {

    private static final String DIR_NAME = "session";

    /** Lets the web pages keep cookies and creates the session directory. */
    public static void initialize() {
        CookieManager.getInstance().setAcceptCookie(true);
        File dir = getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Drops the web pages' cookies and storage and the session's cached files. */
    public static void clear() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        FileUtil.deleteFile(getDirectory());
    }

    private static File getDirectory() {
        return new File(AppContext.getContext().getCacheDir(), DIR_NAME);
    }
}
