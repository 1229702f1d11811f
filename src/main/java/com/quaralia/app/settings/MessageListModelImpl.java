package com.quaralia.app.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.contract.FilterableListModel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History of one message category, paged through the message plug-in: type 1 lists the unread
 * messages, 0 all of them (getHistoryMsgByStatus), -1 the plain history (getHistoryMsg).
 */
public class MessageListModelImpl implements FilterableListModel {
    private static final String PROVIDER = "message.provider.serverOperation";
    private static final int PAGE_SIZE = 10;
    /** Deletes and mark-reads done in any history list, counted. */
    private static int changes;

    private final Context context;
    private final int type;
    private String typeId;
    private int pageIndex = 1;
    private boolean hasNext;
    /** The count of changes this list has loaded since. */
    private int seen = changes;
    /** A delete of this list's own since it loaded: its next load takes the next page too. */
    private boolean deleted;
    /** One instance, handed to the list adapter, changed in place. */
    private final List<Map<String, Object>> items = new ArrayList<>();

    public MessageListModelImpl(Context context, String typeId, int type) {
        this.context = context;
        this.typeId = typeId;
        this.type = type;
    }

    /**
     * Loads the next page; after a delete or a mark-read in any history list, the pages loaded,
     * again, with the next one after a delete of its own.
     */
    @Override
    public void loadNextPage(final ResponseCallback cb) {
        final boolean changed = seen != changes;
        final int page = changed ? 1 : pageIndex;
        final int size = changed ? Math.max(deleted ? pageIndex : pageIndex - 1, 1) * PAGE_SIZE : PAGE_SIZE;
        seen = changes;
        deleted = false;
        Map<String, String> params = new HashMap<>();
        params.put("method", type == -1 ? "getHistoryMsg" : "getHistoryMsgByStatus");
        params.put("typeid", typeId);
        params.put("currentpageindex", String.valueOf(page));
        params.put("pagesize", String.valueOf(size));
        params.put("status", String.valueOf(type));
        PluginManager.getInstance().invoke(context, PROVIDER, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray list = data != null && data.get("infolist") instanceof JsonArray ? data.getAsJsonArray("infolist") : new JsonArray();
                if (page == 1) {
                    items.clear();
                }
                List<Map<String, Object>> rows = new Gson().fromJson(list, new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                items.addAll(rows);
                hasNext = rows.size() >= size;
                pageIndex = page + size / PAGE_SIZE;
                succeed(items);
            }
        });
    }

    /** Deletes the message at position; the row leaves the list once the server has taken it. */
    @Override
    public void deleteMessage(final int position, final ResponseCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByMsgGuid");
        params.put("messageguid", String.valueOf(items.get(position).get("messageguid")));
        PluginManager.getInstance().invoke(context, PROVIDER, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                changes++;
                deleted = true;
                items.remove(position);
                succeed(data);
            }
        });
    }

    /** Marks the message at position read (status 1). */
    @Override
    public void markRead(final int position, final ResponseCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "setStatusByMessageguid");
        params.put("messageguid", String.valueOf(items.get(position).get("messageguid")));
        params.put("status", "1");
        PluginManager.getInstance().invoke(context, PROVIDER, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                changes++;
                items.get(position).put("status", "1");
                succeed(data);
            }
        });
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean hasNextPage() {
        return hasNext;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void clear() {
        items.clear();
        pageIndex = 1;
    }
}
