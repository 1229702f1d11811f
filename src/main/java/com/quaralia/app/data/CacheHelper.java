package com.quaralia.app.data;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * The session's local cache: the web pages' cookies and web storage (where the platform pages keep
 * their login). Made ready when the main page opens, emptied when the session ends.
 */
public class CacheHelper {

    /** Lets the web pages keep cookies. */
    public static void initialize() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** Drops the web pages' cookies and storage. */
    public static void clear() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
    }
}
