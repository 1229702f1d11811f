/*
 * Maps a page's prompt URL onto a Java static method. register stores, per module name, the
 * methods that collectMethods accepts, and parse splits the URL into module, port, method and JSON
 * params. findMethod looks up the pair, and invoke fills each argument by its declared type and
 * runs the method. The global table is static and shared by every page, while JSBridgeAuth keeps a
 * per-controller table that it checks first. Failures after parsing reach the page through
 * Callback.applyFail instead of being thrown.
 */
package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.widget.cardview.CardActions;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JS桥：登记各接口模块，并把页面经prompt发来的调用
 * EpointJSBridge://模块名:port/方法名?{JSON参数}
 * 按模块名和方法名分发到模块的公共静态方法。
 * 方法的参数按声明的类型取值：EJSHost取宿主，CardActions取宿主的卡片，
 * WebView(或EJSWebView)取页面的WebView，JSONObject取参数，Callback取按port回传的回调。
 */
public class JSBridge {
    /**
     * Compared case-insensitively in parse, so a lower-case scheme also matches.
     */
    public static final String SCHEME = "EpointJSBridge://";

    /**
     * 模块名 -> (方法名 -> 方法)
     */
    private static final Map<String, Map<String, Method>> exposedMethods = new ConcurrentHashMap<>();

    /**
     * 一次页面调用
     */
    public static class BridgeCall {
        public String module;
        public String method;
        public String port;
        /**
         * Never null on a returned call, because an empty or missing query becomes an empty
         * JSONObject.
         */
        public JSONObject params;
    }

    /**
     * An empty name or a null class is ignored. Registering a name again replaces that module's
     * whole method table instead of merging into it.
     */
    public static void register(String moduleName, Class<?> clazz) {
        if (TextUtils.isEmpty(moduleName) || clazz == null) {
            return;
        }
        exposedMethods.put(moduleName, collectMethods(clazz));
    }

    static Method findMethod(String moduleName, String methodName) {
        Map<String, Method> methods = exposedMethods.get(moduleName);
        return methods == null ? null : methods.get(methodName);
    }

    /**
     * 取类中可被页面调用的方法：公共静态、4个参数、第3个为JSONObject、第4个为Callback
     */
    static Map<String, Method> collectMethods(Class<?> clazz) {
        Map<String, Method> methods = new HashMap<>();
        // Only methods declared by the class itself are scanned, so inherited statics are not
        // exposed. When two matching overloads share a name, the one the reflection order lists
        // last wins.
        for (Method method : clazz.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && types.length == 4
                    && types[2] == JSONObject.class && types[3] == Callback.class) {
                methods.put(method.getName(), method);
            }
        }
        return methods;
    }

    /**
     * 解析桥地址，不是桥地址时返回null
     */
    public static BridgeCall parse(String url) {
        if (url == null || !url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            return null;
        }
        String body = url.substring(SCHEME.length());
        String query = "";
        // The split is at the first '?', so a '?' inside the JSON stays in the query. The query is
        // parsed as is, without URL decoding.
        int queryIndex = body.indexOf('?');
        if (queryIndex >= 0) {
            query = body.substring(queryIndex + 1);
            body = body.substring(0, queryIndex);
        }
        int slash = body.indexOf('/');
        if (slash <= 0) {
            return null;
        }
        String target = body.substring(0, slash);
        BridgeCall call = new BridgeCall();
        // Everything after the first '/' is the method name, so "m/a/b" yields method "a/b".
        call.method = body.substring(slash + 1);
        int colon = target.indexOf(':');
        if (colon >= 0) {
            call.module = target.substring(0, colon);
            call.port = target.substring(colon + 1);
        } else {
            call.module = target;
            call.port = "";
        }
        if (TextUtils.isEmpty(call.module) || TextUtils.isEmpty(call.method)) {
            return null;
        }
        try {
            call.params = TextUtils.isEmpty(query) ? new JSONObject() : new JSONObject(query);
        } catch (JSONException e) {
            return null;
        }
        return call;
    }

    /**
     * 调用方法，参数按声明类型取值；调用异常时以失败回调告知页面
     */
    static void invoke(EJSHost host, Method method, BridgeCall call, Callback callback) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        WebView webView = host.getWebView();
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == JSONObject.class) {
                args[i] = call.params;
            } else if (type == Callback.class) {
                args[i] = callback;
            } else if (EJSHost.class.isAssignableFrom(type) && type.isInstance(host)) {
                args[i] = host;
            } else if (CardActions.class.isAssignableFrom(type)) {
                CardActions card = host.getCardView();
                // getCardView returns null outside card mode, so card APIs fail here and the
                // method never runs.
                if (card == null || !type.isInstance(card)) {
                    callback.applyFail("当前页面不是卡片，不支持" + call.module + "." + call.method);
                    return;
                }
                args[i] = card;
            } else if (WebView.class.isAssignableFrom(type) && type.isInstance(webView)) {
                args[i] = webView;
            } else {
                callback.applyFail("API参数类型不支持: " + call.module + "." + call.method);
                return;
            }
        }
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the API method so the page sees the real cause.
            // The wrapper itself is reported only when it has no cause.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            cause.printStackTrace();
            callback.applyFail(call.module + "." + call.method + "调用异常: " + cause);
        } catch (IllegalAccessException e) {
            callback.applyFail(call.module + "." + call.method + "调用异常: " + e);
        }
    }
}
