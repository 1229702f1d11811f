/*
 * Gates and routes the bridge calls of one page controller. callJava parses the URL and rejects
 * calls from a foreign page until authSuccess is set, letting only event.config through. It then
 * resolves the method first in this instance's customMethods, then in JSBridge's global table, and
 * invokes it. isForeignUrl decides foreignness by scheme and host alone, and unRegister resets
 * both the custom table and the auth state.
 */
package com.quaralia.ejs.jsbridge;

import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSHost;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面JS接口鉴权：每个页面控制器一份。
 * 平台以外的网页(地址不在平台H5入口、平台地址或业务接口地址的主机下，也不是本地文件)须先调用event.config
 * 并通过ticket校验，之后才能调用其他接口。
 * 通过config登记的自定义模块只在本页面控制器内有效。
 */
public class JSBridgeAuth {
    /**
     * 未鉴权时也允许调用的接口
     */
    private static final String CONFIG_MODULE = "event";
    private static final String CONFIG_METHOD = "config";

    private String registerUrl;
    private boolean authSuccess;
    private final Map<String, Map<String, Method>> customMethods = new HashMap<>();

    public void setRegisterUrl(String url) {
        this.registerUrl = url;
    }

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public void setAuthSuccess(boolean authSuccess) {
        this.authSuccess = authSuccess;
    }

    /**
     * 页面是否需要鉴权
     */
    public boolean isAuthEnable(EJSBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.pageUrl)) {
            return false;
        }
        return isForeignUrl(bean.pageUrl);
    }

    /**
     * 登记自定义模块(event.config的jsApiList)
     */
    public void register(String name, Class clazz) {
        if (TextUtils.isEmpty(name) || clazz == null) {
            return;
        }
        customMethods.put(name, JSBridge.collectMethods(clazz));
    }

    /**
     * 清除自定义模块和鉴权状态
     */
    public void unRegister() {
        customMethods.clear();
        authSuccess = false;
        registerUrl = null;
    }

    /**
     * 处理页面prompt发来的桥调用，返回值作为prompt的同步返回
     */
    public String callJava(EJSHost host, String src) {
        JSBridge.BridgeCall call = JSBridge.parse(src);
        // Without a WebView no Callback can be built, so these cases return without telling the
        // page anything.
        if (call == null || host == null || host.getWebView() == null) {
            return "";
        }
        Callback callback = new Callback(call.port, host.getWebView());
        boolean isConfig = CONFIG_MODULE.equals(call.module) && CONFIG_METHOD.equals(call.method);
        // The gate runs before the lookup, so an unauthenticated foreign page gets the auth
        // failure even for an API that does not exist.
        if (isAuthEnable(host.getBean()) && !authSuccess && !isConfig) {
            callback.applyFail("鉴权失败(未调用config或鉴权未通过): " + call.module + "." + call.method);
            return "";
        }
        Method method = null;
        Map<String, Method> custom = customMethods.get(call.module);
        if (custom != null) {
            method = custom.get(call.method);
        }
        // A custom module shadows a global module of the same name. A method the custom module
        // lacks still falls back to the global one.
        if (method == null) {
            method = JSBridge.findMethod(call.module, call.method);
        }
        if (method == null) {
            callback.applyFail("API不存在: " + call.module + "." + call.method);
            return "";
        }
        JSBridge.invoke(host, method, call, callback);
        // The prompt's synchronous return is always empty, so results reach the page only through
        // the callback.
        return "";
    }

    /**
     * 不是本地页面，也不在平台H5入口、平台地址或业务接口地址的主机下
     */
    public static boolean isForeignUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A URL with no scheme, such as a relative path, is not foreign. Neither are file, about
        // or data pages.
        if (scheme == null || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String pageHost = uri.getHost();
        String[] trusted = {AppConfig.getConfigValue("ejs_h5-enter-url"),
                AppConfig.getInstance().getPlatformUrl(), AppConfig.getInstance().getBaseUrl()};
        for (String trustedUrl : trusted) {
            // Only hosts are compared, case-insensitively, so port and path are ignored. Empty
            // config values are skipped.
            if (!TextUtils.isEmpty(trustedUrl) && pageHost != null
                    && pageHost.equalsIgnoreCase(Uri.parse(trustedUrl).getHost())) {
                return false;
            }
        }
        return true;
    }
}
