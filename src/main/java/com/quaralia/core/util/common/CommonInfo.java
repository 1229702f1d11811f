package com.quaralia.core.util.common;

import android.text.TextUtils;

import com.quaralia.core.storage.LocalStore;

import org.json.JSONObject;

/**
 * Session-level view of the app state: the logged-in user, the access token and session id, and
 * whether the platform configuration has been loaded for the current platform. User, login and
 * address questions are answered by {@link AppConfig}, over the same store.
 */
public class CommonInfo {

    private static final String KEY_ACCESS_TOKEN = "key_accessToken";
    private static final String KEY_SESSION_ID = "key_sessionId";
    private static final String KEY_CONFIGURED = "key_configuredPlatform";
    private static final String KEY_FIRST_RUN = "key_isFirst";

    private static final CommonInfo instance = new CommonInfo();

    private CommonInfo() {
    }

    public static CommonInfo getInstance() {
        return instance;
    }

    private AppConfig config() {
        return AppConfig.getInstance();
    }

    public JSONObject getUserInfo() {
        return config().getUserInfo();
    }

    public void setUserInfo(String userInfoJson) {
        config().setUserInfo(userInfoJson);
    }

    public String getUserId() {
        return config().getUserId();
    }

    public boolean isLogin() {
        return config().isLogin();
    }

    public void setLogin(boolean login) {
        config().setLogin(login);
    }

    public boolean isPluginEnabled(String names) {
        return config().isPluginEnabled(names);
    }

    public String getPlatformUrl() {
        return config().getPlatformUrl();
    }

    public String getAppKey() {
        return config().getAppGuid();
    }

    public String getBusinessUrl() {
        return config().getBaseUrl();
    }

    public String getFileUrl(String path) {
        return config().getFullUrl(path);
    }

    public JSONObject getConfig() {
        return config().getConfig();
    }

    /** The access token of the session: the one set at login, else the SSO token's. */
    public String getToken() {
        String token = LocalStore.getString(KEY_ACCESS_TOKEN);
        if (TextUtils.isEmpty(token)) {
            token = config().getTokenInfo().optString("access_token");
        }
        return token;
    }

    /** Sets the session's access token; null removes it. */
    public void setAccessToken(String token) {
        LocalStore.putString(KEY_ACCESS_TOKEN, token);
    }

    public void setSessionId(String sessionId) {
        LocalStore.putString(KEY_SESSION_ID, sessionId);
    }

    /** Marks whether the next start counts as a first run. */
    public void setFirstRun(boolean firstRun) {
        LocalStore.putString(KEY_FIRST_RUN, firstRun ? "" : "0");
    }

    /** Records that the platform configuration has been loaded for the current platform and app. */
    public void save() {
        LocalStore.putString(KEY_CONFIGURED, getPlatformUrl() + "|" + getAppKey());
    }

    /** True once {@link #save()} ran for the platform address and app key now in use. */
    public boolean isConfigured() {
        String configured = LocalStore.getString(KEY_CONFIGURED);
        return !configured.isEmpty() && configured.equals(getPlatformUrl() + "|" + getAppKey());
    }

    /** Ends the session: user, login flags, token and session id. */
    public void clearSession() {
        config().setUserInfo(null);
        config().clearLoginInfo();
        LocalStore.remove(KEY_ACCESS_TOKEN);
        LocalStore.remove(KEY_SESSION_ID);
    }

    /** Forgets the loaded platform configuration, so it is loaded again. */
    public void clearCache() {
        LocalStore.remove(KEY_CONFIGURED);
        LocalStore.remove("entermenuparams");
        LocalStore.remove("app-init-jump-url");
    }
}
