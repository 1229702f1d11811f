/*
 * A message and recent-list data source: six actions take a list position and report through a raw
 * ResponseCallback, requestMessageList reports a Boolean, and getters return the lists and unread
 * count synchronously.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface ListDataSource {
    void registerPush(ResponseCallback cb);
    List<Map<String, Object>> getRecentList();
    void setMessageTop(int position, ResponseCallback cb);
    int getUnreadCount();
    void setMessageNoDisturb(int position, ResponseCallback cb);
    void deleteRecent(int position, ResponseCallback cb);
    void ignoreRecent(int position, ResponseCallback cb);
    void setRecentTop(int position, ResponseCallback cb);
    void loadUserPhotos(boolean netFirstInit, ResponseCallback cb);
    String getChatProvider();
    /**
     * Unlike its neighbours, this request takes no callback and returns nothing.
     */
    void requestOfflineMessages();
    List<Map<String, Object>> getMessageList();
    void deleteMessage(int position, ResponseCallback cb);
    void requestMessageList(ResponseCallback<Boolean> cb);
    void requestRecentList(ResponseCallback cb);
}
