/*
 * Single method taking a setting key and a value, both strings.
 */
package com.quaralia.app.contract;

public interface SettingSaver {
    void saveSetting(String key, String value);
}
