package com.quaralia.core.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: binds {@link AppContext}, starts the image loader and creates each module's
 * ApplicationLogic, which registers the module's plug-in providers. Also ends the session
 * (logout and an expired login both on to the login screen).
 */
public class FrmApplication extends Application implements AppContext.SessionHandler {

    private static final String TAG = "FrmApplication";

    /**
     * The modules' start-up hooks, created by name so that a module left out of the build only
     * loses its plug-ins: app ("workplatform" pages), ejs (web pages), message, sm
     * (SM2/SM3/SM4), and those other programs supply when they are installed beside it.
     */
    private static final String[] APPLICATION_LOGICS = {
            "com.quaralia.app.plugin.ApplicationLogic",
            "com.quaralia.ejs.plugin.ApplicationLogic",
            "com.quaralia.message.plugin.ApplicationLogic",
            "com.quaralia.sm.plugin.ApplicationLogic",
            // plug-ins other programs supply: chat, map and location, voice, test tool
            "com.quaralia.ccim.plugin.ApplicationLogic",
            "com.quaralia.baidumap.plugin.ApplicationLogic",
            "com.quaralia.speech.plugin.ApplicationLogic",
            "com.quaralia.testtool.plugin.ApplicationLogic"
    };

    /**
     * Plug-ins without a start-up hook of their own, registered here as "name.provider": the
     * contact module's, and the session token plug-in "sso" that this app serves.
     */
    private static final String[][] PROVIDERS = {
            {"contact", "com.quaralia.contact.plugin.ContactProvider"},
            {"sso", "com.quaralia.app.project.util.SsoPluginRegistry"}
    };

    private static FrmApplication instance;

    public static FrmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        registerPlugins();
    }

    private void registerPlugins() {
        for (String name : APPLICATION_LOGICS) {
            BaseApplicationLogic logic = newInstance(name, BaseApplicationLogic.class);
            if (logic != null) {
                logic.onCreate();
            }
        }
        for (String[] entry : PROVIDERS) {
            PluginProvider provider = newInstance(entry[1], PluginProvider.class);
            if (provider != null) {
                PluginManager.getInstance().register(entry[0], "provider", provider);
            }
        }
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).newInstance());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "module not in the build: " + className);
        } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
            Log.e(TAG, "cannot create " + className, e);
        }
        return null;
    }

    /**
     * The user logs out: push is unregistered and the user's message store closed, then the
     * session ends and the login screen opens, as after an expired login.
     */
    @Override
    public void logout(Context context) {
        if (AppConfig.getInstance().isPluginEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "unRegisterMqttPush");
            PluginManager.getInstance().invoke(this, "message.provider.serverOperation", params, null);
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "disconnectDb");
        PluginManager.getInstance().invoke(this, "message.provider.localOperation", params, null);
        reLogin(context);
    }

    /** The session has expired or must be renewed: it ends and the login screen opens. */
    @Override
    public void reLogin(Context context) {
        AppContext.getInstance().endSession(new Intent(this, LoginActivity.class));
    }
}
