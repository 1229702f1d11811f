/*
 * Presents the group and chat-room lists. It loads them through an ImDataStore built on the
 * application context, shows them through DataView, and keeps the PageControl status view in step
 * with whether both lists are empty. Loads start from start, onBack or dismissDialog and end in
 * this object's onSuccess or onFailure. showDetail, showSummary and saveValue edit the store's
 * recent and favorites lists in place and then redraw. Opening a chat goes through the plugin
 * named by the store's getName. After loadData nulls both view references, the null-checked UI
 * steps are skipped, but the store is still read and changed.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.DataView;
import com.quaralia.app.contract.DetailView;
import com.quaralia.app.contract.ShortcutSource;
import com.quaralia.app.settings.ImDataStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 群组与聊天室列表的presenter
 */
public class ImListPresenter implements DetailView, ResponseCallback {

    /**
     * listView and activityControl become null after loadData, which is why most uses check them
     * first.
     */
    private DataView listView;
    private PageControl activityControl;
    private ShortcutSource dataSource;

    public ImListPresenter(PageControl activityControl, DataView listView) {
        this.activityControl = activityControl;
        this.listView = listView;
        // The store is handed the application context rather than the page's own context.
        dataSource = new ImDataStore(this.activityControl.getContext().getApplicationContext());
    }

    /**
     * Returns false only when both lists are empty and a page is attached, after showing the
     * no-groups status. In every other case it hides the status and returns true. So with both
     * lists empty but activityControl null, the result is still true.
     */
    private boolean refreshEmptyState() {
        if (dataSource.getRecent().isEmpty() && dataSource.getFavorites().isEmpty()) {
            if (activityControl != null) {
                activityControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, activityControl.getContext().getString(R.string.org_im_nogroups));
                return false;
            }
        }
        if (activityControl != null) {
            activityControl.getNavigationView().hideStatus();
        }
        return true;
    }

    /**
     * The result of the empty check is ignored here, so the list is redrawn even when the empty
     * status is showing.
     */
    private void refreshList() {
        refreshEmptyState();
        if (listView != null) {
            listView.showContent(dataSource.getHistory(), dataSource.getGroups());
        }
    }

    @Override
    public void showDetail(Map<String, String> params) {
        // Type "2" entries are matched by groupid in the recent list, and type "3" entries by
        // roomid in the favorites list. A null new name or introduction leaves the old value in
        // place.
        if (params != null) {
            String type = params.get("type");
            if ("2".equals(type)) {
                String groupid = params.get("groupid");
                String groupname = params.get("groupname");
                String introduction = params.get("introduction");
                for (Map<String, String> item : dataSource.getRecent()) {
                    if (TextUtils.equals(item.get("groupid"), groupid)) {
                        if (groupname != null) {
                            item.put("groupname", groupname);
                        }
                        if (introduction != null) {
                            item.put("introduction", introduction);
                        }
                        // Only the first matching entry is updated. With no match, nothing is
                        // redrawn.
                        refreshList();
                        return;
                    }
                }
            } else if ("3".equals(type)) {
                String roomid = params.get("roomid");
                String roomname = params.get("roomname");
                String introduction = params.get("introduction");
                for (Map<String, String> item : dataSource.getFavorites()) {
                    if (TextUtils.equals(item.get("roomid"), roomid)) {
                        if (roomname != null) {
                            item.put("roomname", roomname);
                        }
                        if (introduction != null) {
                            item.put("introduction", introduction);
                        }
                        refreshList();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setProgress(int section, int position) {
        // Section 0 reads groupid and groupname from group 0, and section 1 reads roomid and
        // roomname from group 1. For any other section the params stay empty, but the plugin call
        // below still runs.
        Map<String, String> params = new HashMap<>();
        if (section == 0) {
            Map<String, String> group = dataSource.getGroups().get(section).get(position);
            params.put("method", "goChatting");
            params.put("sequenceid", group.get("groupid"));
            params.put("name", group.get("groupname"));
            params.put("usertype", "2");
        } else if (section == 1) {
            Map<String, String> group = dataSource.getGroups().get(section).get(position);
            params.put("method", "goChatting");
            params.put("sequenceid", group.get("roomid"));
            params.put("name", group.get("roomname"));
            // Rooms are opened with usertype "2" when the store's name is "ccim", and with "3"
            // otherwise. For example, "qim" gives "3".
            params.put("usertype", TextUtils.equals(dataSource.getName(), "ccim") ? "2" : "3");
        }
        // A successful open needs no further action. On failure the error message is toasted if a
        // page is still attached.
        PluginManager.getInstance().invoke(activityControl.getContext(), dataSource.getName(), "provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject data) {
                if (activityControl != null) {
                    activityControl.toast(errorMessage);
                }
            }
        });
    }

    @Override
    public void showSummary(Map<String, String> params) {
        // The status is hidden before the type is checked. So a params map whose type is neither
        // "2" nor "3" hides the status and adds nothing.
        if (params != null) {
            if (activityControl != null) {
                activityControl.getNavigationView().hideStatus();
            }
            if (TextUtils.equals("2", params.get("type"))) {
                dataSource.getRecent().add(params);
                if (listView != null) {
                    listView.showContent(dataSource.getHistory(), dataSource.getGroups());
                }
            } else if (TextUtils.equals("3", params.get("type"))) {
                dataSource.getFavorites().add(params);
                if (listView != null) {
                    listView.showContent(dataSource.getHistory(), dataSource.getGroups());
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject data) {
        // Loading and refreshing are stopped and the toast is shown only when both views are still
        // present. The empty check runs either way. A null or empty message falls back to the
        // get-groups-failed string.
        if (activityControl != null && listView != null) {
            activityControl.hideLoading();
            listView.stopRefreshing();
            activityControl.toast(TextUtils.isEmpty(errorMessage) ? activityControl.getContext().getString(R.string.org_im_getgroupsfail) : errorMessage);
        }
        refreshEmptyState();
    }

    @Override
    public void loadData() {
        if (listView != null) {
            listView = null;
        }
        if (activityControl != null) {
            activityControl = null;
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (activityControl != null) {
            activityControl.hideLoading();
        }
        if (refreshEmptyState()) {
            if (listView != null) {
                listView.showContent(dataSource.getHistory(), dataSource.getGroups());
            }
        }
        if (listView != null) {
            listView.stopRefreshing();
        }
    }

    @Override
    public void dismissDialog() {
        // Loads with false, and onBack loads with true. Both report back through this object's
        // onSuccess or onFailure.
        dataSource.load(false, this);
    }

    @Override
    public void onBack() {
        dataSource.load(true, this);
    }

    @Override
    public void saveValue(String sequenceid, String type) {
        // Type "1" removes from the recent list by groupid, and type "2" from the favorites list
        // by roomid. A null or empty type tries the recent list first and then the favorites list,
        // and stops at the first removal.
        if ("1".equals(type) || TextUtils.isEmpty(type)) {
            for (Map<String, String> item : dataSource.getRecent()) {
                if (TextUtils.equals(item.get("groupid"), sequenceid)) {
                    // The method returns right after the remove, so the loop never advances over
                    // the changed list.
                    dataSource.getRecent().remove(item);
                    refreshList();
                    return;
                }
            }
        }

        if ("2".equals(type) || TextUtils.isEmpty(type)) {
            Iterator<Map<String, String>> iterator = dataSource.getFavorites().iterator();
            while (iterator.hasNext()) {
                Map<String, String> item = iterator.next();
                if (TextUtils.equals(item.get("roomid"), sequenceid)) {
                    // The entry is removed through the list, not through the iterator. The
                    // immediate return keeps the iterator from being used again.
                    dataSource.getFavorites().remove(item);
                    refreshList();
                    return;
                }
            }
        }
    }

    @Override
    public void start() {
        onBack();
    }
}
