/*
 * Bridge module that stores and reads page values in the app config, prefixing each key with ejs_
 * so that native code can read the same entries.
 */
package com.quaralia.ejs.api;

import android.webkit.WebView;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * storage类(本地存储)：JS桥模块，以"storage"登记；页面的值以"ejs_"+键存入应用配置，
 * 原生代码(如ejs_key_isLogin、ejs_WSSB_LoginId)和桥的长参数(storageKey)从那里读取
 */
public class StorageApi implements IBridgeImpl {

    public static String RegisterName = "storage";//注册名称

    /**
     * 保存：{key: 键, value: 值}
     */
    public static void setItem(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // A missing key becomes the empty string, so its value lands under plain ejs_. {key:
        // "token", value: "abc"} stores ejs_token = abc.
        AppConfig.setConfigValue("ejs_" + data.optString("key"), data.optString("value"));
        callback.applySuccess();
    }

    /**
     * 读取：{key: 键}，回调{value: 值}，没有保存过的键为空字符串
     */
    public static void getItem(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", AppConfig.getConfigValue("ejs_" + data.optString("key")));
        // The map reaches the page as the result {value: ...}.
        callback.applySuccess(map);
    }
}
