package com.quaralia.core.storage;

/**
 * Key-value access under the names the contact sync and module manager use; the values live in
 * the app's one store, {@link LocalStore}, so AppConfig reads them too. Missing values read as "".
 */
public class KeyValueStore {

    public static String getString(String key) {
        return LocalStore.getString(key);
    }

    public static String getValue(String key) {
        return LocalStore.getString(key);
    }

    public static void putString(String key, String value) {
        LocalStore.putString(key, value);
    }
}
