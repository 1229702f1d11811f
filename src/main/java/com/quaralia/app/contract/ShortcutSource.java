/*
 * Loads through a raw ResponseCallback with an async flag, and exposes a name, favorite, recent
 * and history lists, and nested groups of string maps.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface ShortcutSource {
    void load(boolean async, ResponseCallback cb);
    List<Map<String, String>> getFavorites();
    String getName();
    List<Map<String, String>> getRecent();
    List<List<Map<String, String>>> getGroups();
    List<Map<String, String>> getHistory();
}
