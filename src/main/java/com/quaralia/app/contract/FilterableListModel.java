package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Mixes raw-callback async calls with synchronous getters; only deleteMessage, loadNextPage and
 * markRead take callbacks.
 */
public interface FilterableListModel {
    void deleteMessage(int position, ResponseCallback cb);
    String getTypeId();
    List<Map<String, Object>> getItems();
    void loadNextPage(ResponseCallback cb);
    int getType();
    void setTypeId(String typeId);
    boolean hasNextPage();
    void setPageIndex(int pageIndex);
    void markRead(int position, ResponseCallback cb);
    void clear();
}
