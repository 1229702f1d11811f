/*
 * Wraps a contacts plugin reached through PluginManager and keeps two lists that callers read
 * after each callback: contacts, the entries on show, and parentOUs, the path of organisational
 * units browsed so far. postJson loads one unit's sub-units and users and then extends or trims
 * the path. fetch loads recent contacts, submit deletes one recent contact, and loadParentOUList
 * rebuilds the whole path from the server. Success is reported with null data, and getItems and
 * getSelectedItems hand out the live lists rather than copies.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.FormSubmitter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactRepository implements FormSubmitter {

    private List<Map<String, String>> parentOUs;
    private List<Map<String, String>> contacts;
    private Gson gson;
    private Context context;

    public ContactRepository(Context context) {
        this.context = context;
        parentOUs = new ArrayList<>();
        contacts = new ArrayList<>();
        gson = new Gson();
    }

    // Cuts the OU path back to the given OU if it is already in it, otherwise appends it.
    private void pushParentOU(Map<String, String> parentOU) {
        if (parentOUs == null) {
            return;
        }
        // indexOf compares maps by content, so an equal map built elsewhere still counts as
        // already on the path. For example, path [root, A, B] with A pushed again becomes [root,
        // A].
        int index = parentOUs.indexOf(parentOU);
        if (index > -1) {
            // A one-entry path that already holds the pushed unit is left as it is.
            if (parentOUs.size() > 1) {
                // The kept prefix is copied before clear because subList is a view of parentOUs
                // and would be emptied along with it.
                List<Map<String, String>> newParentOUs = new ArrayList<>(parentOUs.subList(0, index + 1));
                parentOUs.clear();
                parentOUs.addAll(newParentOUs);

            }
        } else {
            // A null unit, which postJson sends as a blank ouguid, never enters the path.
            if (parentOU != null) {
                parentOUs.add(parentOU);
            }
        }
    }

    @Override
    public List<Map<String, String>> getSelectedItems() {
        return parentOUs;
    }

    @Override
    public void submit(final int index, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecentContacts");
        // index is a position in contacts and must be in range when submit is called. The same
        // index is removed on success, so contacts must still hold that entry at that position
        // when the plugin answers.
        params.put("userguid", contacts.get(index).get("userguid"));
        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                ContactRepository.this.contacts.remove(index);
                if (callback != null) {
                    callback.onSuccess(null);
                }

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public void postJson(int sourceType, final Map<String, String> parentOU, final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getOUAndUserList");
        // A null parentOU is sent as a blank ouguid.
        params.put("ouguid", parentOU == null ? "" : parentOU.get("ouguid"));

        // sourceType 0 uses the local provider, and any other value goes to the server.
        String url = sourceType == 0 ? "contact.provider.localOperation" : "contact.provider.serverOperation";

        PluginManager.getInstance().invoke(context, url, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                List<Map<String, String>> ouList = gson.fromJson(data.getAsJsonArray("oulist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                List<Map<String, String>> userList = gson.fromJson(data.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // contacts is replaced only after a successful answer, so on failure it keeps its
                // old entries.
                contacts.clear();
                // When the contact_user_top string resource is "1", users are listed before
                // sub-units; otherwise sub-units come first.
                if ("1".equals(context.getString(R.string.contact_user_top))) {
                    contacts.addAll(userList);
                    contacts.addAll(ouList);
                } else {
                    contacts.addAll(ouList);
                    contacts.addAll(userList);
                }
                // The path moves only once the lists have loaded, so a failed request leaves it
                // unchanged too.
                pushParentOU(parentOU);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public List<Map<String, String>> getItems() {
        return contacts;
    }

    @Override
    public void fetch(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");
        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // fetch reads "infolist" where postJson reads "oulist" and "userlist". The result
                // replaces contacts but leaves the path alone.
                List<Map<String, String>> recentContactsList = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                contacts.clear();
                contacts.addAll(recentContactsList);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    public void loadParentOUList(String ouguid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getParentOUList");
        params.put("ouguid", ouguid);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                List<Map<String, String>> ouList = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                parentOUs.clear();
                // A blank ouguid is answered without "infolist": the path stays empty.
                if (ouList != null) {
                    parentOUs.addAll(ouList);
                }
                // The path is stored in the reverse of the order the server lists it.
                Collections.reverse(parentOUs);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });

    }

}
