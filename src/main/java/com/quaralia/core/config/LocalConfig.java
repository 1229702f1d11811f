package com.quaralia.core.config;

import com.quaralia.core.storage.LocalStore;

/**
 * Local configuration values (platform override `ejs_set_platform_url` / `ejs_save_platform_url`
 * / `ejs_save_project_guid`, the web login id ...), kept in the app's store. Missing values read
 * as "".
 */
public class LocalConfig {

    public static String getConfigValue(String key) {
        return LocalStore.getString(key);
    }

    public static void setConfigValue(String key, String value) {
        LocalStore.putString(key, value);
    }
}
