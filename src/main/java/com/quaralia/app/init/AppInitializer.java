package com.quaralia.app.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quaralia.app.data.CacheHelper;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up state tied to the platform the app is bound to. StartupConfigLoader releases it when
 * the stored platform URL or app key differs from the current one, and reports the platform's
 * start-up page (app-init-jump-url) to it, which opens that page.
 */
public class AppInitializer {

    private static AppInitializer instance;
    private static Application.ActivityLifecycleCallbacks initJump;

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
        CacheHelper.clear();
    }

    /**
     * The platform sent a start-up page (app-init-jump-url): it opens from the page the splash
     * goes on to, over it, once that page shows; with a lock on, from the page the unlock goes
     * on to. A splash or lock that closes without going on (a refused start, a lock left without
     * an unlock) takes it along, and so does the next start, which sends its own.
     */
    public static void handleInitJump() {
        final Activity splash = AppContext.getInstance().getCurrentActivity();
        final Application application = AppContext.getApplication();
        application.unregisterActivityLifecycleCallbacks(initJump);
        initJump = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getClass() == splash.getClass() || isLock(activity)) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", AppConfig.getConfigValue("app-init-jump-url"));
                PluginManager.getInstance().invoke(activity, "ejs.provider.openNewPage", params, null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if ((activity == splash || isLock(activity)) && AppContext.getInstance().getCurrentActivity() == null) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(initJump);
    }

    private static boolean isLock(Activity activity) {
        return activity instanceof FingerLoginActivity || activity instanceof GestureLoginActivity;
    }
}
