/*
 * Answers the contact plug-in's local calls by choosing a branch on the "method" parameter, case
 * ignored, and running UserDetailStore queries or writes. Query results are gathered into one
 * JsonObject. A branch whose required argument fails its check returns early without calling
 * onSuccess, and an unknown method goes to paramsError. Every branch that gets through ends at the
 * shared onSuccess. For the two recent-contact writes the result is an empty object. The
 * recent-contact calls are keyed by owner, the signed-in user's guid.
 */
package com.quaralia.contact.plugin;

import android.content.Context;

import com.quaralia.contact.db.UserDetailStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The contact plug-in's "localOperation": the same answers as {@link ContactPlugin} gives from the
 * server, read from the organisation synced into the local contact DB (synOrganization), and the
 * signed-in user's recent contacts kept there.
 */
public class ContactLocalPlugin extends BasePlugin {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (!checkParams(params, callback)) {
            return;
        }
        String method = params.get("method");
        String userguid = params.get("userguid");
        // The owner is read before the branch is chosen, so it is fetched for every method, even
        // the two organisation queries that never use it.
        String owner = AppConfig.getInstance().getUserInfo().optString("userguid");
        JsonObject result = new JsonObject();
        if ("getOUAndUserList".equalsIgnoreCase(method)) {
            //本地部门及人员
            String ouguid = params.get("ouguid");
            if (!checkNotNull(ouguid, callback)) {
                return;
            }
            result.add("oulist", UserDetailStore.queryOus(ouguid));
            result.add("userlist", UserDetailStore.queryUsersOfOu(ouguid));
        } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) {
            //本地搜索人员（姓名、号码）
            String keyword = params.get("keyword");
            // A null keyword becomes "", so the search still runs. The page index and page size
            // are passed to ConfigUtil.parseInt with 1 and -1 beside them.
            result.add("infolist", UserDetailStore.searchUsers(keyword == null ? "" : keyword,
                    ConfigUtil.parseInt(params.get("currentpageindex"), 1), ConfigUtil.parseInt(params.get("pagesize"), -1)));
        } else if ("getRecentContacts".equalsIgnoreCase(method)) {
            //最近联系人
            result.add("infolist", UserDetailStore.queryRecentContacts(owner));
        } else if ("addRecentContact".equalsIgnoreCase(method)) {
            // userguid is required before anything is saved, but the whole params map is handed to
            // the store, not only userguid.
            if (!checkNotEmpty(userguid, callback)) {
                return;
            }
            UserDetailStore.saveRecentContact(params, owner);
        } else if ("deleteRecentContacts".equalsIgnoreCase(method)) {
            if (!checkNotEmpty(userguid, callback)) {
                return;
            }
            UserDetailStore.deleteRecentContact(userguid, owner);
        } else {
            paramsError(callback);
            return;
        }
        // With no callback, a write still takes effect and nothing is reported.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
