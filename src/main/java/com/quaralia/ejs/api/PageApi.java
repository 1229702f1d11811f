/*
 * Bridge module that opens a native Activity named by the page and closes the hosting Activity.
 * openLocal validates the class and builds the Intent, and start chooses between a launch that
 * expects a result and a plain one, based on the callback port.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * page类：打开本地页面、关闭页面
 */
public class PageApi implements IBridgeImpl {

    public static String RegisterName = "page";//注册名称

    /**
     * 打开本地页面
     *
     * @param host     宿主
     * @param view     webview
     * @param data     {className: Activity全类名, data: {键: 值}作为Intent的字符串参数}
     * @param callback 打开后回调成功；port为0~65535时以port为请求码打开，页面返回结果时再按port回调(OnPageResult)
     */
    public static void openLocal(EJSHost host, WebView view, JSONObject data, Callback callback) {
        String className = data.optString("className");
        if (TextUtils.isEmpty(className)) {
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
            return;
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            callback.applyFail("页面不存在: " + className);
            return;
        }
        if (!Activity.class.isAssignableFrom(clazz)) {
            callback.applyFail("页面不存在: " + className);
            return;
        }
        Intent intent = new Intent(host.getBaseControl().getContext(), clazz);
        JSONObject extras = data.optJSONObject("data");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is passed as a string, so {"id": 5} gives the extra id = "5".
                intent.putExtra(key, extras.optString(key));
            }
        }
        start(host, intent, callback);
    }

    /**
     * 关闭页面所在的界面
     *
     * @param data {resultData: 交给打开本页面的页面的结果，可省略}
     */
    public static void close(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Activity activity = host.getBaseControl().getActivity();
        if (data.has("resultData")) {
            // Without resultData no result is set here, so the opener receives whatever result
            // code the Activity already had.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", data.optString("resultData")));
        }
        // The reply is issued before finish() is called.
        callback.applySuccess();
        activity.finish();
    }

    private static void start(EJSHost host, Intent intent, Callback callback) {
        // The callback port doubles as the request code, so a page calling with port 12 gets
        // request code 12.
        int requestCode = ConfigUtil.parseInt(callback.getPort(), -1);
        Fragment fragment = host.getBaseControl().getFragment();
        // Only 0..65535 use startActivityForResult. A port such as 70000 or -1 opens the Activity
        // without expecting a result.
        if (requestCode >= 0 && requestCode < 65536) {
            host.getEjsControl().putState("OnPageResult", String.valueOf(requestCode));
            // When the host has a Fragment, the Fragment starts the Activity itself, so the result
            // comes back to that Fragment.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                host.getBaseControl().getActivity().startActivityForResult(intent, requestCode);
            }
        } else {
            host.getBaseControl().getActivity().startActivity(intent);
        }
        callback.applySuccess();
    }
}
