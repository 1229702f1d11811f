package com.quaralia.core.util.common;

import android.text.TextUtils;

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

    /** The access token of the session: the one set at login, else the SSO token's. */
    public String getToken() {
        String token = AppConfig.getConfigValue(KEY_ACCESS_TOKEN);
        if (TextUtils.isEmpty(token)) {
            token = config().getTokenInfo().optString("access_token");
        }
        return token;
    }

    /** Sets the session's access token; null removes it. */
    public void setAccessToken(String token) {
        AppConfig.setConfigValue(KEY_ACCESS_TOKEN, token);
    }

    public void setSessionId(String sessionId) {
        AppConfig.setConfigValue(KEY_SESSION_ID, sessionId);
    }

    /** Marks whether the next start counts as a first run. */
    public void setFirstRun(boolean firstRun) {
        AppConfig.setConfigValue(KEY_FIRST_RUN, firstRun ? "" : "0");
    }

    /** Records that the platform configuration has been loaded for the current platform and app. */
    public void save() {
        AppConfig.setConfigValue(KEY_CONFIGURED, config().getPlatformUrl() + "|" + config().getAppGuid());
    }

    /** True once {@link #save()} ran for the platform address and app key now in use. */
    public boolean isConfigured() {
        String configured = AppConfig.getConfigValue(KEY_CONFIGURED);
        return !configured.isEmpty() && configured.equals(config().getPlatformUrl() + "|" + config().getAppGuid());
    }

    /** Ends the session: login flags, token and session id; the stored user stays. */
    public void clearSession() {
        config().clearLoginInfo();
        AppConfig.deleteConfigValue(KEY_ACCESS_TOKEN);
        AppConfig.deleteConfigValue(KEY_SESSION_ID);
    }

    /** Forgets the loaded platform configuration, so it is loaded again. */
    public void clearCache() {
        AppConfig.deleteConfigValue(KEY_CONFIGURED);
        AppConfig.deleteConfigValue("entermenuparams");
        AppConfig.deleteConfigValue("app-init-jump-url");
    }
}
