/*
 * Methods offered to EJS web pages through IBridgeImpl. changeMainTab broadcasts "mainchangetab"
 * for WSSBMainReceiver to switch the home tab, and quitUser logs the user out through LoginUtil.
 */
package com.quaralia.app.project.util;

import android.content.Intent;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.workplatform.wssb.ykb.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目中使用到的EJS接口
 */
public class WSSBEJSAPI implements IBridgeImpl {
    public static String RegisterName = "wssbejsapi";

    /**
     * 切换首页tab页
     * @param param
     * {
     *     index:首页tab
     * }
     */
    public static void changeMainTab(EJSHost host, EJSWebView webView, JSONObject param, Callback cb) {
        try {
            // getString throws JSONException when "index" is absent, and that is reported through
            // applyFail with the data_error text. A numeric index comes back as text, so 2 becomes
            // "2".
            String index = param.getString("index");
            Intent intent = new Intent("mainchangetab");
            intent.putExtra("index", index);
            // The intent names only an action, so any receiver registered for "mainchangetab" gets
            // it. Success is reported once it is sent, before any receiver has run.
            host.getBaseControl().getContext().sendBroadcast(intent);
            cb.applySuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            cb.applyFail(host.getBaseControl().getContext().getResources().getString(R.string.data_error));
        }
    }

    /**
     * 退出登录，清除用户登录信息
     */
    public static void quitUser(EJSHost host, EJSWebView webView, JSONObject param, Callback cb) {
        // Success is reported as soon as LoginUtil.logout returns.
        LoginUtil.logout();
        cb.applySuccess();
    }
}
