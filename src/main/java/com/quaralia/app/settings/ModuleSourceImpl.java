/*
 * Provides the module list and a keyword search of contacts through a plug-in call. A search does
 * not hand its hits to the caller: on success it refills the shared items list and passes only the
 * request id to the callback, and the caller then reads the hits through getItems. The TAG extra,
 * read once at construction, chooses which provider every search uses.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleSource;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the search page searches: the app's modules, and contacts by keyword through the contact
 * plug-in (the synced local copy when the intent's TAG is 1, else the server).
 */
public class ModuleSourceImpl implements ModuleSource {

    /**
     * A missing "TAG" extra gives 0, and any value other than 1 selects the server provider.
     */
    private int tag;
    /**
     * getItems returns this same instance, so a reference taken earlier sees the contents of each
     * later search.
     */
    private List<Map<String, String>> items = new ArrayList<>();

    public ModuleSourceImpl(Intent intent) {
        tag = intent.getIntExtra("TAG", 0);
    }

    @Override
    public List<ModuleBean> getModules() {
        // Modules fetched with "1" come first, followed by those fetched with "0".
        List<ModuleBean> modules = ModuleRepository.getModules("1");
        modules.addAll(ModuleRepository.getModules("0"));
        return modules;
    }

    /** Searches contacts; the callback gets the request id (as the error code on failure). */
    @Override
    public void fetchCount(Context context, String keyword, final ResponseCallback<Integer> cb, final int requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        // For example, TAG 1 searches "contact.provider.localOperation", while TAG 0 or 5 searches
        // "contact.provider.serverOperation".
        String provider = tag == 1 ? "contact.provider.localOperation" : "contact.provider.serverOperation";
        PluginManager.getInstance().invoke(context, provider, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The "infolist" array is read as a list of string maps, and Gson returns null for
                // an absent array, which the null check below handles.
                List<Map<String, String>> found = new Gson().fromJson(data.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                // Clearing first means a search with no hits empties the list instead of leaving
                // the previous results in place.
                items.clear();
                if (found != null) {
                    items.addAll(found);
                }
                // Although the callback's type is Integer, it carries the caller's requestId, not
                // a count of hits.
                cb.onSuccess(requestId);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                // The plug-in's errorCode is dropped, and the requestId is passed in its place.
                cb.onFailure(requestId, errorMsg, errorData);
            }
        });
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public List<Map<String, String>> getItems() {
        return items;
    }
}
