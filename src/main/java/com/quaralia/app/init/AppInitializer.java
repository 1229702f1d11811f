package com.quaralia.app.init;

import android.util.Log;

import com.quaralia.app.data.CacheHelper;

/**
 * Start-up state tied to the platform the app is bound to. StartupConfigLoader releases it when
 * the stored platform URL or app key differs from the current one, and reports the platform's
 * start-up page (app-init-jump-url) to it; the splash then opens that page through the loader's
 * getPath().
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";

    private static AppInitializer instance;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Drops what the previous platform's web pages left (cookies, web storage, session files).
     * The loaded configuration and menus go with CommonInfo.clearCache.
     */
    public void release() {
        try {
            CacheHelper.clear();
        } catch (RuntimeException e) {
            // No WebView provider on this device: there is no web state to drop.
            Log.w(TAG, "session cache not cleared", e);
        }
    }

    /**
     * The platform sent a start-up page. The loader stores its address and hands it to the
     * splash; this only records that it came.
     */
    public static void handleInitJump() {
        Log.i(TAG, "the platform sent a start-up page");
    }
}
