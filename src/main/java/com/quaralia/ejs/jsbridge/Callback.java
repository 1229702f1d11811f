/*
 * Builds a JSON message for one page port and delivers it by loading a javascript: URL into the
 * WebView. applySuccess, applyFail and applyNativeError each fill in the message, and send posts
 * the load to the main thread when it is called from another thread.
 */
package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

/**
 * JS桥回调：按页面给出的port(回调id)把结果以javascript:地址回传给页面，
 * 页面侧由EpointJSBridge._handleMessageFromNative(message)接收，
 * message为{"port":..., "code":1成功/0失败, "msg":..., "result":...}。
 * 可在任意线程调用，实际加载在主线程进行。
 */
public class Callback {
    /**
     * 页面接收桥回调的函数
     */
    public static final String JS_HANDLE_MESSAGE = "EpointJSBridge._handleMessageFromNative";
    /**
     * 页面接收原生加载错误的函数
     */
    public static final String JS_HANDLE_ERROR = "EpointJSBridge._handleNativeError";

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = 0;

    /**
     * Shared by all instances to run loadUrl on the main thread, which WebView requires.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String port;
    /**
     * A weak reference lets a finished page be garbage-collected; once the reference is cleared,
     * send drops the message.
     */
    private final WeakReference<WebView> webViewRef;

    public Callback(String port, WebView webView) {
        this.port = port;
        this.webViewRef = new WeakReference<>(webView);
    }

    public String getPort() {
        return port;
    }

    public void applySuccess() {
        applySuccess(new JSONObject());
    }

    /**
     * @param result Map、JSONObject、JSONArray、Gson的JsonElement、集合或基本类型
     */
    public void applySuccess(Object result) {
        apply(CODE_SUCCESS, "", result);
    }

    public void applyFail(String msg) {
        apply(CODE_FAIL, msg == null ? "" : msg, new JSONObject());
    }

    /**
     * 页面加载出错时通知页面，port为错误码
     */
    public void applyNativeError(String url, String desc) {
        // Here the port carries the error code, so the code appears both as port and as
        // result.errorCode.
        JSONObject message = new JSONObject();
        try {
            message.put("port", port);
            message.put("code", CODE_FAIL);
            message.put("msg", desc == null ? "" : desc);
            JSONObject result = new JSONObject();
            result.put("url", url == null ? "" : url);
            result.put("errorCode", port);
            message.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(JS_HANDLE_ERROR, message);
    }

    private void apply(int code, String msg, Object result) {
        JSONObject message = new JSONObject();
        try {
            message.put("port", port);
            message.put("code", code);
            message.put("msg", msg);
            // JSONObject.wrap does not know Gson types, so a JsonElement is re-parsed from its
            // JSON text. A Map becomes a JSONObject and a List becomes a JSONArray.
            Object wrapped = result instanceof JsonElement
                    ? new JSONTokener(result.toString()).nextValue() : JSONObject.wrap(result);
            // When wrap cannot convert a value it returns null, and the page then gets an empty
            // object.
            message.put("result", wrapped == null ? new JSONObject() : wrapped);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(JS_HANDLE_MESSAGE, message);
    }

    /**
     * javascript:地址加载时会做URL解码，故把'%'写成JSON转义\u0025
     */
    private void send(String function, JSONObject message) {
        final String script = "javascript:window.EpointJSBridge&&" + function + "("
                + message.toString().replace("%", "\\u0025") + ");";
        final WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }
}
