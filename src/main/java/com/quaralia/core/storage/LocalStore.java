package com.quaralia.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one key-value store (SharedPreferences file "frm_config"): platform common parameters,
 * settings, login state, tokens and the pending error log. AppConfig reads and writes
 * through it. Missing values read as "".
 */
public class LocalStore {

    public static final String PREFS_NAME = "frm_config";

    /** Key of the error log kept until it has been uploaded. */
    private static final String KEY_ERROR_LOG = "key_errorLog";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key is absent. */
    public static String getString(String key) {
        if (key == null) {
            return "";
        }
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    /** Stores the value; a null value removes the key. */
    public static void putString(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static void remove(String key) {
        if (key != null) {
            prefs().edit().remove(key).apply();
        }
    }

    /** Every stored string value by key (a copy). */
    public static Map<String, String> getAll() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }

    /** The error log waiting for upload, or "". */
    public static String getErrorLog() {
        return getString(KEY_ERROR_LOG);
    }

    public static void clearErrorLog() {
        remove(KEY_ERROR_LOG);
    }
}
