/*
 * Delivers native events to the page by looking up each event's port in the shared state map and
 * sending a success callback to that port. The map is used by reference, so ports registered into
 * it elsewhere are seen at once. Each public method only picks the event key and whether the
 * registration is single-use.
 */
package com.quaralia.ejs.control;

import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生事件回传：页面经event.registerEvent等登记的事件port保存在控制器的stateMap中
 * (事件名 -> port)，事件发生时按port回调页面。选择结果、扫码、权限和页面结果是一次性的，
 * 回调后即移除；返回键、网络变化、页面暂停/恢复、分段切换保持登记。
 */
public class CallbackInvoker {
    private final WebView webView;
    private final HashMap<String, String> stateMap;

    public CallbackInvoker(WebView webView, HashMap<String, String> stateMap) {
        this.webView = webView;
        this.stateMap = stateMap;
    }

    /**
     * True when a port is registered for the key, whether or not the event has fired.
     */
    public boolean hasCallback(String key) {
        return stateMap.containsKey(key);
    }

    public void onClickBack() {
        fire("OnClickBack", new HashMap<String, Object>(), false);
    }

    public void onClickNbBack() {
        fire("OnClickNbBack", new HashMap<String, Object>(), false);
    }

    public void onNetChanged(Map<String, Object> map) {
        fire("OnNetChanged", map, false);
    }

    public void onPagePause() {
        fire("OnPagePause", new HashMap<String, Object>(), false);
    }

    public void onPageResume() {
        fire("OnPageResume", new HashMap<String, Object>(), false);
    }

    public void onRequestPermissionResult(Map<String, Object> map) {
        fire("OnRequestPermissions", map, true);
    }

    public void onScanCode(Map<String, Object> map) {
        fire("OnScanCode", map, true);
    }

    public void onChoosePic(Map<String, Object> map) {
        fire("OnChoosePic", map, true);
    }

    public void onChooseFile(Map<String, Object> map) {
        fire("OnChooseFile", map, true);
    }

    /**
     * 页面结果以请求码(即页面调用时的port)为键保存
     */
    public void onPageResult(int requestCode, Map<String, Object> map) {
        fire(String.valueOf(requestCode), map, true);
    }

    public void onSegmentChanged(Map<String, Object> map) {
        fire("OnSegmentChanged", map, false);
    }

    /**
     * An event with no registered port is dropped silently. For single-use events the entry is
     * removed before the callback, so with {OnScanCode: "7"} the first scan reaches port 7 and a
     * second scan reaches nobody.
     */
    private void fire(String key, Map<String, Object> map, boolean once) {
        String port = stateMap.get(key);
        if (port == null) {
            return;
        }
        if (once) {
            stateMap.remove(key);
        }
        new Callback(port, webView).applySuccess(map);
    }
}
