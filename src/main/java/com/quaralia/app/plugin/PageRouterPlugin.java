/*
 * Routes plugin requests to app screens based on the method parameter, compared without regard to
 * case. invoke covers file download, contact detail, the downloaded-file browser, file selection
 * and person selection. invokeWithCaller handles only person selection started from a Fragment.
 * Flag parameters count as true only when they are exactly "1". Unknown methods, and selection
 * methods without a suitable Activity or Fragment, are reported through paramsError.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.JsonObject;

import java.util.Map;

public class PageRouterPlugin extends BasePlugin {
    /**
     * Accepted method values. Matching uses equalsIgnoreCase, so GoDownloadFile is also accepted.
     */
    public static final String TYPE_DOWNLOADFILE = "godownloadfile";
    public static final String TYPE_SELECTDOWNLOADFILE = "goselectdownloadfile";
    public static final String TYPE_SHOWDOWNLOADFILE = "goshowdownloadfile";
    public static final String TYPE_CONTACTDETAIL = "gocontactdetail";
    public static final String TYPE_SELECTPERSON = "goselectperson";

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        // Stops when checkParams rejects the map; any key read below may still be null.
        if (!checkParams(params, responseCallback)) {
            return;
        }
        String method = params.get("method");
        String userguid = params.get("userguid");
        String sequenceid = params.get("sequenceid");
        String url = params.get("url");
        String filename = params.get("filename");
        String type = params.get("type");
        String redownload = params.get("redownload");
        String autoopen = params.get("autoopen");
        String autostart = params.get("autostart");
        String requestcode = params.get("requestcode");
        String issingle = params.get("issingle");
        String selectedusers = params.get("selectedusers");
        String unableselectusers = params.get("unableselectusers");
        String path = params.get("path");
        String title = params.get("title");
        String isgroupenable = params.get("isgroupenable");
        String maxchoosecount = params.get("maxchoosecount");

        // A download needs a non-empty url. redownload, autoopen and autostart are true only for
        // "1", so null or "true" give false.
        if (TYPE_DOWNLOADFILE.equalsIgnoreCase(method)) {
            if (!checkNotEmpty(url, responseCallback)) {
                return;
            }
            DownloadActivity.go(context, url, filename, type, "1".equals(redownload), "1".equals(autoopen), "1".equals(autostart));
            if (responseCallback != null) {
                responseCallback.onSuccess(null);
            }
        } else if (TYPE_CONTACTDETAIL.equalsIgnoreCase(method)) {
            // Either identifier is enough; only when both are missing is it a parameter error.
            if (userguid == null && sequenceid == null) {
                paramsError(responseCallback);
            } else {
                ContactDetailActivity.go(context, userguid, sequenceid);
                if (responseCallback != null) {
                    responseCallback.onSuccess(null);
                }
            }
        } else if (TYPE_SHOWDOWNLOADFILE.equalsIgnoreCase(method)) {
            FileManageActivity.go(context, path, title);
            if (responseCallback != null) {
                responseCallback.onSuccess(null);
            }
        } else if (TYPE_SELECTDOWNLOADFILE.equalsIgnoreCase(method) && context instanceof Activity) {
            FileManageActivity.go((Activity) context, ConfigUtil.parseInt(requestcode, 0));
        } else if (TYPE_SELECTPERSON.equalsIgnoreCase(method) && context instanceof Activity) {
            ChoosePersonActivity.go((Activity) context, TextUtils.equals("1", issingle), TextUtils.equals("1", isgroupenable), maxchoosecount, selectedusers, unableselectusers, ConfigUtil.parseInt(requestcode, 0));
        } else {
            paramsError(responseCallback);
        }
    }

    @Override
    public void invokeWithCaller(Context context, Map<String, String> params, Object caller, ResponseCallback<JsonObject> responseCallback) {
        if (!checkParams(params, responseCallback)) {
            return;
        }
        String method = params.get("method");
        String issingle = params.get("issingle");
        String selectedusers = params.get("selectedusers");
        String unableselectusers = params.get("unableselectusers");
        String requestcode = params.get("requestcode");
        String isgroupenable = params.get("isgroupenable");
        String maxchoosecount = params.get("maxchoosecount");
        // Only person selection is handled here, and only when the caller is a framework Fragment;
        // everything else is a parameter error.
        if (TYPE_SELECTPERSON.equalsIgnoreCase(method) && caller instanceof Fragment) {
            ChoosePersonActivity.go((Fragment) caller, TextUtils.equals("1", issingle), TextUtils.equals("1", isgroupenable), maxchoosecount, selectedusers, unableselectusers, ConfigUtil.parseInt(requestcode, 0));
        } else {
            paramsError(responseCallback);
        }
    }
}
