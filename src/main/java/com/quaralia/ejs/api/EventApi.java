/*
 * Handles the JS bridge calls that manage page events and set up API access for the current page.
 * registerEvent, unRegisterEvent and isRegisterEvent all work on the EJS control's state map,
 * which maps an event key to the port that should receive it. config records the page URL in the
 * shared JSBridgeAuth and then registers the page's extra API classes. If the bean requires it and
 * no earlier check has passed, config first runs authAPI and only registers after that check
 * succeeds. authAPI hands the ticket code to a plugin, reads the jsTicket and expiredTime from the
 * result, and then checks the signature and the expiry time.
 */
package com.quaralia.ejs.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventApi  implements IBridgeImpl {

    public static String RegisterName = "event";

    /**
     * 注册事件
     */
    public static void registerEvent(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        String port = jsonObject.optString("port");
        String eventName = jsonObject.optString("key");

        // Both key and port are required; if either is empty the call fails with the request-error
        // text and nothing is stored.
        if(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(port)){
            callback.applyFail(ejsHost.getBaseControl().getContext().getString(R.string.status_request_error));
            return;
        }

        // For these two back-key events, slide-to-close is turned off on the page's activity. This
        // runs on the UI thread because it changes page controls.
        if (TextUtils.equals(eventName,"OnClickBack") || TextUtils.equals(eventName,"OnClickNbBack")) {
            ejsHost.getBaseControl().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrmBaseActivity activity = (FrmBaseActivity) ejsHost.getBaseControl().getActivity();
                    activity.pageControl.setSlidCloseEnabled(false);
                }
            });
        }

        // The port is kept under the event name, so a later event with this key can be routed to
        // it; the success path does not answer the callback.
        ejsHost.getEjsControl().putState(eventName, port);
    }

    /**
     * 取消注册事件
     */
    public static void unRegisterEvent(EJSHost ejsHost,WebView webView, JSONObject jsonObject, Callback callback){
        String eventName = jsonObject.optString("key");
        // The key is removed whether or not it was registered, and success is always reported.
        ejsHost.getEjsControl().removeState(eventName);

        callback.applySuccess();
    }

    /**
     * 查询事件注册状态
     */
    public static void isRegisterEvent(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        Map<String,Object> status = new HashMap<>();
        String eventName = jsonObject.optString("key");
        // Registration is reported as 1 or 0 rather than as a boolean.
        status.put("isRegister", ejsHost.getEjsControl().hasState(eventName) ? 1 : 0);
        callback.applySuccess(status);
    }


    /**
     * 注册api接口
     */
    public static void config(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        // The register URL is taken from the page that is loaded now and set before any check, so
        // it is recorded even when authentication later fails.
        String loadUrl = webView.getUrl();
        JSBridgeAuth auth =  ejsHost.getEjsControl().getBridgeAuth();

        auth.setRegisterUrl(loadUrl);

        JSONArray jsApiList =  jsonObject.optJSONArray("jsApiList");
        String appKey = jsonObject.optString("appKey");
        String timestamp =  jsonObject.optString("timestamp");
        String noncestr =  jsonObject.optString("nonceStr");
        String signature  =  jsonObject.optString("signature");
        String ticketCode =  jsonObject.optString("ticketCode");

        // After setAuthSuccess(true) has run, later config calls on the same auth object skip
        // authAPI and register directly.
        if(auth.isAuthEnable(ejsHost.getBean()) && !auth.isAuthSuccess()){ //如果需要验证接口权限并且，未鉴权成功 走以下逻辑

            // Authentication is asynchronous, so the JS callback is answered from inside this
            // listener and the method returns at once.
            authAPI(webView.getContext(), appKey, timestamp, noncestr, signature, ticketCode, new ResponseCallback(){

                @Override
                public void onSuccess(Object t) {
                    auth.setAuthSuccess(true);
                    registerCustomeAPI(jsApiList,auth);
                    callback.applySuccess();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                    callback.applyFail(errorMessage);
                }
            });
            return;
        }

        auth.setAuthSuccess(true);// 不需要走验证逻辑
        registerCustomeAPI(jsApiList,auth);
        callback.applySuccess();
    }


    /**
     * Each array element is an object that maps an API name to a fully qualified class name. Each
     * class is loaded by name and registered on the auth object, and a null list registers
     * nothing.
     */
    private static void registerCustomeAPI(JSONArray jsApiList,JSBridgeAuth auth){
        if(jsApiList == null) return;

        for(int i = 0 ; i< jsApiList.length();i ++){
            JSONObject jsonObject = jsApiList.optJSONObject(i);

            Iterator iterator = jsonObject.keys();

            while(iterator.hasNext()){
                try {
                    // Each key has its own try block, so an unknown class name or a non-string
                    // value is logged and skipped while the other entries are still registered.
                    String key = (String) iterator.next();
                    String value = jsonObject.getString(key);
                    auth.register(key, (Class) Class.forName(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's default-charset bytes, or an empty string
     * if the digest is not available; an empty result cannot equal the non-empty signature that
     * authAPI requires.
     */
    private static String signTicket(String value){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(value.getBytes());
            String result =  SecurityUtil.toHex(digest.digest());
            return result.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    // 验证ticketCode
    private static  void authAPI(Context context,final String appKey, final String timestamp, final String noncestr, final String signature, String ticketCode, final ResponseCallback callback){

        // All five values must be present; otherwise the check fails at once with the
        // bad-parameter message and the plugin is never called.
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(timestamp)
                || TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(ticketCode)){
            callback.onFailure(0, "鉴权失败(参数不规范)",null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "decryptSM2");
        params.put("ciphertext",ticketCode);

        // The ticket code is passed to the plugin as the ciphertext for the named method; its
        // result string carries the ticket data.
        PluginManager.getInstance().invoke(context, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {

            @Override
            public void onSuccess(JsonObject data) {
                // The result is read as a query string by adding a dummy scheme and an empty host
                // in front. For example, "expiredTime=2000&jsTicket=t1" gives expiredTime "2000"
                // and jsTicket "t1".
                Uri value = Uri.parse("http://?"+data.get("result").getAsString());
                String expiredTime = value.getQueryParameter("expiredTime");
                String jsTicket =  value.getQueryParameter("jsTicket");
                // Fields are joined in a fixed alphabetical order. For appKey "k", jsTicket "t1",
                // nonce "n" and timestamp "5", the signed text is
                // "appkey=k&jsticket=t1&noncestr=n&timestamp=5".
                String source = "appkey="+appKey+"&jsticket="+jsTicket+"&noncestr="+noncestr+"&timestamp="+timestamp;

                // The comparison is exact and case-sensitive, so the page must send the signature
                // as lowercase hex.
                if(!TextUtils.equals(signTicket(source),signature)){
                    callback.onFailure(0,"鉴权失败(签名验证失败)",null);
                    return;
                }

                // expiredTime is compared with the clock in epoch milliseconds; the ticket is
                // still accepted at the exact expiry millisecond.
                if(System.currentTimeMillis()  <= Long.parseLong(expiredTime)){
                    callback.onSuccess(null);
                }else{
                    callback.onFailure(0,"鉴权失败(ticket过期)",null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                // The plugin's error code is dropped and reported as 0, and its message, if any,
                // is added in parentheses after the generic failure text.
                callback.onFailure(0, "鉴权失败" + (TextUtils.isEmpty(errorMessage) ? "" :"("+errorMessage+")"), null);
            }
        });

    }

}
