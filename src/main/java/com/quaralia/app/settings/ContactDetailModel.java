package com.quaralia.app.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.contract.FormModel;
import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A person's detail for the contact detail page: first from the offline address book (load),
 * then from the contact server plug-in (loadInfo). Contact made from the page is recorded in the
 * recent contacts (reset).
 */
public class ContactDetailModel implements FormModel {

    private Context context;
    private String userGuid;
    private String sequenceId;
    private boolean isOffline;
    private boolean loaded;
    private Map<String, String> params;
    private List<Map<String, String>> items = new ArrayList<>();

    public ContactDetailModel(Context context, String userGuid, String sequenceId, boolean isOffline) {
        this.context = context;
        this.userGuid = userGuid;
        this.sequenceId = sequenceId;
        this.isOffline = isOffline;
    }

    /**
     * Loads the person from the offline address book. Offline pages stop there (isEnabled is then
     * true); online pages go on to loadInfo.
     */
    @Override
    public void load(ResponseCallback<JsonObject> cb) {
        boolean found = false;
        try {
            SQLiteDatabase db = ContactDbHelper.getInstance().getReadableDatabase();
            String where = TextUtils.isEmpty(sequenceId) ? "UserGuid = ?" : "SequenceId = ?";
            String key = TextUtils.isEmpty(sequenceId) ? userGuid : sequenceId;
            Cursor cursor = db.query("Frame_User", null, where, new String[]{key == null ? "" : key}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        map.put(cursor.getColumnName(i).toLowerCase(), cursor.getString(i));
                    }
                    params = map;
                    found = true;
                }
            } finally {
                cursor.close();
            }
            if (found) {
                items.clear();
                Cursor seconds = db.rawQuery("SELECT o.OuName FROM Frame_SecondOU s LEFT JOIN Frame_OU o ON s.OuGuid = o.OuGuid WHERE s.UserGuid = ?", new String[]{params.get("userguid")});
                try {
                    while (seconds.moveToNext()) {
                        Map<String, String> item = new HashMap<>();
                        item.put("secondouname", seconds.getString(0));
                        items.add(item);
                    }
                } finally {
                    seconds.close();
                }
            }
        } catch (RuntimeException e) {
            found = false;
        }
        loaded = isOffline;
        if (cb != null) {
            if (found) {
                cb.onSuccess(null);
            } else {
                cb.onFailure(-1, null, null);
            }
        }
    }

    /**
     * Fetches the detail through the contact plug-in (sequenceid wins over userguid there).
     */
    @Override
    public void loadInfo(final ResponseCallback<JsonObject> cb) {
        Map<String, String> request = new HashMap<>();
        request.put("method", "getContactDetailInfo");
        request.put("userguid", userGuid);
        request.put("sequenceid", sequenceId);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", request, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    Map<String, String> map = new HashMap<>();
                    items.clear();
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        JsonElement value = entry.getValue();
                        if (value.isJsonPrimitive()) {
                            map.put(entry.getKey(), value.getAsString());
                        } else if ("secondoulist".equals(entry.getKey()) && value.isJsonArray()) {
                            for (JsonElement second : (JsonArray) value) {
                                if (second.isJsonObject() && second.getAsJsonObject().has("ouname")) {
                                    Map<String, String> item = new HashMap<>();
                                    item.put("secondouname", second.getAsJsonObject().get("ouname").getAsString());
                                    items.add(item);
                                }
                            }
                        }
                    }
                    params = map;
                }
                loaded = true;
                succeed(data);
            }
        });
    }

    /**
     * Records the person as a recent contact of the signed-in user.
     */
    @Override
    public void reset() {
        if (params == null || TextUtils.isEmpty(params.get("userguid"))) {
            return;
        }
        Map<String, String> request = new HashMap<>(params);
        request.put("method", "addRecentContact");
        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", request, null);
    }

    /**
     * True once the server detail is in (or at once for an offline page).
     */
    @Override
    public boolean isEnabled() {
        return loaded;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Full unit path, copied in place of the department row's text when the server gives one.
     */
    @Override
    public String getUrl() {
        return params == null ? null : params.get("fullouname");
    }

    /**
     * The chat plug-in present, in the app's order of preference, or null without one.
     */
    @Override
    public String getName() {
        for (String name : new String[]{"fastmsg", "qim", "ccim"}) {
            if (AppConfig.getInstance().isPluginEnabled(name)) {
                return name;
            }
        }
        return null;
    }

    @Override
    public List<Map<String, String>> getItems() {
        return items;
    }

    /**
     * The mail page URL: the app names none, so the mail button stays hidden.
     */
    @Override
    public String getCode() {
        return "";
    }
}
