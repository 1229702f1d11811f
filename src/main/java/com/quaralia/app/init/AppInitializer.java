package com.quaralia.app.init;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaralia.app.data.CacheHelper;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up state tied to the platform the app is bound to. StartupConfigLoader releases it when
 * the stored platform URL or app key differs from the current one, and reports the platform's
 * start-up page (app-init-jump-url) to it, which opens that page.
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
     * The platform sent a start-up page (app-init-jump-url): it opens as a page, as the splash's
     * jump does, once the loader has stored the parameters it is reading.
     */
    public static void handleInitJump() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", AppConfig.getConfigValue("app-init-jump-url"));
                PluginManager.getInstance().invoke(AppContext.getContext(), "ejs.provider.openNewPage", params, null);
            }
        });
    }
}
