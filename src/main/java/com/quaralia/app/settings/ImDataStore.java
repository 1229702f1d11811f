/*
 * Keeps two lists, chat groups and rooms, filled from the first enabled chat plug-in among
 * fastmsg, qim and ccim. load replaces both lists in place on each success, and the getters hand
 * out those same list objects, so views holding them see the new rows without asking again.
 * getGroups and getHistory are index-aligned pairs: position 0 is the groups with the group tab
 * title, position 1 the rooms with the room tab title.
 */
package com.quaralia.app.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.contract.ShortcutSource;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's IM chat groups (getRecent: groupid, groupname) and rooms (getFavorites:
 * roomid, roomname), asked of the chat plug-in present (fastmsg, qim or ccim). getGroups holds
 * both lists, getHistory their section titles. Without a chat plug-in both stay empty.
 */
public class ImDataStore implements ShortcutSource {

    private final Context context;
    private final String name;
    private final List<Map<String, String>> groups = new ArrayList<>();
    private final List<Map<String, String>> rooms = new ArrayList<>();
    /**
     * Built once in the constructor from the groups and rooms instances themselves, so it never
     * needs rebuilding after a load.
     */
    private final List<List<Map<String, String>>> sections = new ArrayList<>();
    private final List<Map<String, String>> titles = new ArrayList<>();

    public ImDataStore(Context context) {
        this.context = context;
        String found = null;
        // The first enabled plug-in in this order wins; with none, name stays null and load
        // answers at once with empty lists.
        for (String plugin : new String[]{"fastmsg", "qim", "ccim"}) {
            if (AppConfig.getInstance().isPluginEnabled(plugin)) {
                found = plugin;
                break;
            }
        }
        name = found;
        sections.add(groups);
        sections.add(rooms);
        titles.add(title(R.string.choose_person_tab_group));
        titles.add(title(R.string.choose_person_tab_room));
    }

    private Map<String, String> title(int res) {
        Map<String, String> map = new HashMap<>();
        map.put("title", context.getString(res));
        return map;
    }

    /**
     * Asks the chat plug-in for all groups and rooms ({grouplist, roomlist}); refresh makes it ask
     * its server rather than its cache.
     */
    @Override
    public void load(boolean refresh, final ResponseCallback cb) {
        // Without a chat plug-in the lists are cleared and the callback still gets
        // onSuccess(null), so callers take the same path as after a real load.
        if (name == null) {
            groups.clear();
            rooms.clear();
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getAllGroups");
        params.put("refresh", refresh ? "1" : "0");
        PluginManager.getInstance().invoke(context, name + ".provider.localOperation", params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                // A null answer, or one missing grouplist or roomlist, leaves the matching list
                // empty; on failure ForwardingCallback passes the error on and both lists keep
                // their last rows.
                replace(groups, data == null ? null : data.get("grouplist"));
                replace(rooms, data == null ? null : data.get("roomlist"));
                succeed(data);
            }
        });
    }

    private static void replace(List<Map<String, String>> target, Object array) {
        // Cleared before parsing, so anything but a JSON array, including null, results in an
        // empty list.
        target.clear();
        if (array instanceof JsonArray) {
            List<Map<String, String>> list = new Gson().fromJson((JsonArray) array, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            target.addAll(list);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Map<String, String>> getRecent() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getFavorites() {
        return rooms;
    }

    @Override
    public List<List<Map<String, String>>> getGroups() {
        return sections;
    }

    @Override
    public List<Map<String, String>> getHistory() {
        return titles;
    }
}
