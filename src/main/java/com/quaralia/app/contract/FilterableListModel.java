package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Mixes raw-callback async calls with synchronous getters; only loadData, fetchAll and deleteItem
 * take callbacks.
 */
public interface FilterableListModel {
    void loadData(int type, ResponseCallback cb);
    String getKeyword();
    List<Map<String, Object>> getFilteredItems();
    void fetchAll(ResponseCallback cb);
    int getCurrentPage();
    void setKeyword(String keyword);
    boolean isEmpty();
    void selectItem(int position);
    void deleteItem(int position, ResponseCallback cb);
    void clearFilter();
}
