package com.quaralia.ui.util.lockpattern.gesture.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Keeps gesture-lock data (the pattern hash per user) in its own SharedPreferences file, byte
 * values as Base64.
 */
public class GestureStorage {

    private static final String PREFS_NAME = "gesture_lock";

    private static GestureStorage instance;

    private final Context appContext;

    private final SharedPreferences prefs;

    private GestureStorage(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The store of the application the context belongs to. */
    public static synchronized GestureStorage getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new GestureStorage(appContext);
        }
        return instance;
    }

    public void saveBytes(String key, byte[] value) {
        prefs.edit().putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    /** The stored bytes, or null when nothing is stored under the key. */
    public byte[] load(String key) {
        String value = prefs.getString(key, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The stored value as text (Base64 for bytes), or "" when nothing is stored. */
    public String loadString(String key) {
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
