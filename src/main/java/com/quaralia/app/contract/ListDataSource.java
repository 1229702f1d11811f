package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Every async method here takes a raw ResponseCallback, so result types are unchecked at compile
 * time.
 */
public interface ListDataSource {
    void load(ResponseCallback cb);
    List<Map<String, Object>> getItems();
    void loadMore(int page, ResponseCallback cb);
    int getPageCount();
    void deleteItem(int position, ResponseCallback cb);
    void moveItem(int position, ResponseCallback cb);
    void sortItems(int field, ResponseCallback cb);
    void search(int mode, ResponseCallback cb);
    void refresh(boolean force, ResponseCallback cb);
    String getCacheKey();
    void clearCache();
    List<Map<String, Object>> getSelectedItems();
    void loadPage(int page, ResponseCallback cb);
    /**
     * This is the only typed callback here, and its result arrives as a Boolean.
     */
    void checkPermission(ResponseCallback<Boolean> cb);
    void submit(ResponseCallback cb);
}
