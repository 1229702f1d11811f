package com.quaralia.core.util.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.LocalStore;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * App configuration and session state. The static methods read and write single values of the
 * app's store (LocalStore: platform common parameters, settings, tokens); the singleton answers
 * the questions built on them: the platform and business addresses, the logged-in user, the login
 * flag, which plug-ins are present.
 */
public class AppConfig {

    private static final String KEY_USER_INFO = "key_userInfo";
    private static final String KEY_IS_LOGIN = "key_isLogin";
    private static final String KEY_WEB_IS_LOGIN = "ejs_key_isLogin";
    private static final String KEY_TOKEN = "key_userToken";
    private static final String KEY_TOKEN_TIME = "key_userGetTokenTime";
    private static final String KEY_PLATFORM_VERSION = "key_PlatformVersion";
    private static final String KEY_USER_PHOTOS = "key_userPhotoMap";
    private static final String KEY_NOTIFY_SETTING = "key_notifySetting";
    private static final String KEY_UPLOAD_LOG_COUNT = "key_uploadErrorLogCount";
    /** Platform common parameter holding the business REST address. */
    private static final String KEY_REST_URL = "rest-url";
    /** Platform common parameter: how web pages are authenticated, "token" or "cookie". */
    private static final String KEY_AUTH_MODE = "auth-mode";

    /**
     * Plug-ins built into this app, by the name callers ask for, with a class each brings. A name
     * not listed here is present when com.quaralia.NAME.plugin.ApplicationLogic is on the class
     * path; plug-ins that other programs supply (qim, ccim, fastmsg ...) are not, so their entries
     * stay hidden.
     */
    private static final String[][] BUILT_IN_PLUGINS = {
            {"contact", "com.quaralia.contact.plugin.ContactPlugin"},
            {"message", "com.quaralia.message.plugin.ApplicationLogic"},
            {"sso", "com.quaralia.app.project.util.SsoPluginRegistry"},
            {"sm", "com.quaralia.sm.plugin.ApplicationLogic"},
            {"ejs", "com.quaralia.ejs.plugin.ApplicationLogic"},
            {"workplatform", "com.quaralia.app.plugin.ApplicationLogic"},
    };

    private static final AppConfig instance = new AppConfig();

    private final Map<String, Boolean> pluginPresence = new HashMap<>();

    /** Platform address set for this process (the override), else null. */
    private String platformUrl;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    // ---- single values of the store; missing values read as "" ----

    public static String getConfigValue(String key) {
        return LocalStore.getString(key);
    }

    public static void setConfigValue(String key, String value) {
        LocalStore.putString(key, value);
    }

    public static void deleteConfigValue(String key) {
        LocalStore.remove(key);
    }

    /**
     * The notification setting: "-1" off, "0" silent, "1" sound, "2" vibrate; "" when never set.
     */
    public static String getSetting(Context context) {
        return getConfigValue(KEY_NOTIFY_SETTING);
    }

    public static void saveSetting(Context context, String setting) {
        setConfigValue(KEY_NOTIFY_SETTING, setting);
    }

    /** The incoming-call caller-ID popup switch, "1" when on. */
    public static String getShowPopup(Context context) {
        return getConfigValue(AppContext.getComingCallConfigKey());
    }

    // ---- addresses ----

    /**
     * The platform (middle platform) address: the saved override when `ejs_set_platform_url` is
     * "1" and a URL is saved, else the one set for this process, else the built-in platform_url.
     */
    public String getPlatformUrl() {
        if (isPlatformOverridden()) {
            return getConfigValue("ejs_save_platform_url");
        }
        if (!TextUtils.isEmpty(platformUrl)) {
            return platformUrl;
        }
        return ResManager.getString("platform_url");
    }

    public void setPlatformUrl(String url) {
        platformUrl = url;
    }

    /** The app's id on the platform: the saved project guid under the override, else app_key. */
    public String getAppGuid() {
        if (isPlatformOverridden() && !getConfigValue("ejs_save_project_guid").isEmpty()) {
            return getConfigValue("ejs_save_project_guid");
        }
        return ResManager.getString("app_key");
    }

    private boolean isPlatformOverridden() {
        return "1".equals(getConfigValue("ejs_set_platform_url"))
                && !getConfigValue("ejs_save_platform_url").isEmpty();
    }

    /** The business REST address, the platform's common parameter "rest-url". */
    public String getBaseUrl() {
        return getConfigValue(KEY_REST_URL);
    }

    /**
     * Makes a server-relative path absolute against the business address: "http..." is kept,
     * "/x" goes on the address's scheme and host, "x" after the address. Empty stays "".
     */
    public String getFullUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
            return path;
        }
        String base = getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (path.startsWith("/")) {
            Uri uri = Uri.parse(base);
            if (uri.getScheme() != null && uri.getEncodedAuthority() != null) {
                return uri.getScheme() + "://" + uri.getEncodedAuthority() + path;
            }
            return base + path;
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** How web pages authenticate: "token" (default) or "cookie". */
    public String getAuthMode() {
        String mode = getConfigValue(KEY_AUTH_MODE);
        return TextUtils.isEmpty(mode) ? "token" : mode;
    }

    /** All stored values as one JSON object (common parameters included). */
    public JSONObject getConfig() {
        JSONObject config = new JSONObject();
        for (Map.Entry<String, String> entry : LocalStore.getAll().entrySet()) {
            try {
                config.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return config;
    }

    /** The encryption the app uses for its own requests and for web pages that name no type. */
    public SecurityParam getSecurityParam() {
        return new SecurityParam();
    }

    /** Counts an error-log upload and returns how many have been made so far. */
    public int getUploadErrorLogCount() {
        int count = ConfigUtil.parseInt(getConfigValue(KEY_UPLOAD_LOG_COUNT), 0) + 1;
        setConfigValue(KEY_UPLOAD_LOG_COUNT, String.valueOf(count));
        return count;
    }

    // ---- platform version ----

    public String getPlatformVersion() {
        return getConfigValue(KEY_PLATFORM_VERSION);
    }

    public void setPlatformVersion(String version) {
        setConfigValue(KEY_PLATFORM_VERSION, version);
    }

    // ---- the logged-in user ----

    /** The stored user information; an empty object when nobody has logged in. */
    public JSONObject getUserInfo() {
        String json = getConfigValue(KEY_USER_INFO);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /** Stores the user information JSON; null removes it. */
    public void setUserInfo(String userInfoJson) {
        setConfigValue(KEY_USER_INFO, userInfoJson);
    }

    public String getUserId() {
        return getUserInfo().optString("userguid");
    }

    public String getUserAccount() {
        return getUserInfo().optString("loginid");
    }

    /** Absolute address of the user's photo, or "". */
    public String getUserPhotoUrl() {
        return getFullUrl(getUserInfo().optString("photourl"));
    }

    /** The SSO token object (access_token ...), or an empty object. */
    public JSONObject getTokenInfo() {
        String json = getConfigValue(KEY_TOKEN);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /** Photo addresses of chat partners by sequence id. */
    public Map<String, String> getUserPhotoMap() {
        Map<String, String> photos = new HashMap<>();
        String json = getConfigValue(KEY_USER_PHOTOS);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    photos.put(key, object.optString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return photos;
    }

    public synchronized void putUserPhoto(String sequenceId, String photoUrl) {
        if (TextUtils.isEmpty(sequenceId)) {
            return;
        }
        Map<String, String> photos = getUserPhotoMap();
        photos.put(sequenceId, photoUrl == null ? "" : photoUrl);
        setConfigValue(KEY_USER_PHOTOS, new JSONObject(photos).toString());
    }

    // ---- login state ----

    public boolean isLogin() {
        return "1".equals(getConfigValue(KEY_IS_LOGIN));
    }

    public void setLogin(boolean login) {
        setConfigValue(KEY_IS_LOGIN, login ? "1" : "0");
        setConfigValue(KEY_WEB_IS_LOGIN, login ? "1" : "0");
    }

    /** Drops the login flags, the token and the cached partner photos; the user record stays. */
    public void clearLoginInfo() {
        setLogin(false);
        deleteConfigValue(KEY_TOKEN);
        deleteConfigValue(KEY_TOKEN_TIME);
        deleteConfigValue(KEY_USER_PHOTOS);
    }

    // ---- plug-ins ----

    /**
     * Whether a plug-in is present. Several names may be given as "a|b|c": true when any is.
     */
    public boolean isPluginEnabled(String names) {
        if (TextUtils.isEmpty(names)) {
            return false;
        }
        for (String name : names.split("\\|")) {
            if (isPresent(name.trim())) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean isPresent(String name) {
        if (name.isEmpty()) {
            return false;
        }
        Boolean present = pluginPresence.get(name);
        if (present == null) {
            String className = "com.quaralia." + name + ".plugin.ApplicationLogic";
            for (String[] plugin : BUILT_IN_PLUGINS) {
                if (plugin[0].equals(name)) {
                    className = plugin[1];
                }
            }
            try {
                Class.forName(className, false, AppConfig.class.getClassLoader());
                present = true;
            } catch (ClassNotFoundException | LinkageError e) {
                present = false;
            }
            pluginPresence.put(name, present);
        }
        return present;
    }
}
