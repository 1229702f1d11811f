/*
 * Binds an EJS web page to its host screen: it loads the bean's page URL into the WebView,
 * installs the web and chrome clients, registers the bridge API classes and routes host lifecycle,
 * permission and activity results back to page callbacks. The constructor wires everything and
 * hooks the navigation view's retry button to loadPage. stateMap is shared with the
 * CallbackInvoker created here, and putState, hasState and removeState edit it. onActivityResult
 * turns each request code into a result map for the matching page callback. onDestroy detaches and
 * destroys the WebViews and clears the file chooser; the controller cannot be used afterwards.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.device.MediaPicker;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.manager.ReleaseManager;
import com.quaralia.ejs.R;
import com.quaralia.ejs.WebChromeClientProvider;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.ejs.api.AuthApi;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.DeviceApi;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.IOApi;
import com.quaralia.ejs.api.NavigatorApi;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.api.StreamApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.api.UtilApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.EJSWebViewDelegate;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.segbar.ActionBarSeg;
import com.google.gson.JsonObject;
import com.zhihu.matisse.Matisse;

import me.iwf.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EJS控制器
 */
public class EJSWebController implements ActionBarSeg.OnSegmentSelectedListener, DownloadListener {
    private EJSHost host;
    public EJSBean ejsBean;
    public WebView webView;
    public CallbackInvoker callbackInvoker;
    private MediaPicker imageChooser;

    /**
     * Callback registrations keyed by callback type, or by a numeric id for page results; the same
     * instance is handed to the CallbackInvoker, so changes made here are visible to it.
     */
    private HashMap<String, String> stateMap = new HashMap<>();

    /**
     * Loose per-controller flags read by later results, such as "ejs.util.scan#needResult", which
     * onActivityResult consumes once.
     */
    public HashMap<String, Object> extras = new HashMap<>();

    private JSBridgeAuth bridgeAuth;

    public EJSWebViewDelegate viewHelper;

    /**
     * Request codes are written as offsets from one base value so each stays distinct; the
     * onActivityResult and onPermissionsResult branches compare against these fields.
     */
    @Deprecated
    public static int REQUEST_CODE_LEGACY = 4408 - 296;

    public static int REQUEST_CODE_TAKE_PHOTO = 4408 - 294;

    public static int REQUEST_CODE_CHOOSE_FILE = 4408 - 293;

    public static int REQUEST_CODE_PERMISSION = 4408 - 292;

    public static int REQUEST_CODE_CHOOSE_PIC = 4408 - 291;

    public static String BLANK_PAGE_URL = "about:blank";

    /**
     * Stays -1 until setPermissionRequestCode is called; onPermissionsResult passes this value to
     * PermissionUtil, so it must be set before the permission request is made.
     */
    public int permissionRequestCode = -1;


    public EJSWebController(EJSHost host, EJSBean ejsBean, EJSWebView webView) {
        this.host = host;
        this.ejsBean = ejsBean;
        this.webView = webView;
        // Built before initWebView so the invoker holds the same stateMap that putState fills.
        callbackInvoker = new CallbackInvoker(webView, stateMap);
        imageChooser = new MediaPicker();
        bridgeAuth = new JSBridgeAuth();
        initWebView();
        registerJsBridges();
        // Retrying from the error status shown by loadPage simply reruns loadPage, which re-checks
        // the network.
        host.getBaseControl().getNavigationView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    /**
     * 替换用户相关变量占位为实际值
     */
    private String replaceUserPlaceholders(String pageUrl) {
        // With no user info the URL comes back untouched; otherwise each placeholder is replaced
        // with the matching user field, e.g. "p?id={loginid}" with loginid "abc" becomes
        // "p?id=abc".
        return AppConfig.getInstance().getUserInfo() != null ? pageUrl.replace("{userguid}", AppConfig.getInstance().getUserInfo()
                .optString("userguid"))
                .replace("{username}", AppConfig.getInstance().getUserInfo().optString("displayname")).replace("{loginid}", AppConfig.getInstance().getUserInfo().optString("loginid"))
                .replace("{ouname}", AppConfig.getInstance().getUserInfo().optString("ouname"))
                .replace("{ouguid}", AppConfig.getInstance().getUserInfo().optString("ouguid")).replace("{headurl}", AppConfig.getInstance().getUserPhotoUrl()) : pageUrl;
    }

    /**
     * The view is removed from its parent first so it is no longer attached when it is torn down.
     */
    private void destroyWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        // JavaScript is switched off and the page swapped for about:blank before destroy, so the
        // old page cannot keep running scripts.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.loadUrl(BLANK_PAGE_URL);
        webView.removeAllViews();
        webView.destroyDrawingCache();
        // destroy comes last because a WebView must not be called after it is destroyed.
        webView.destroy();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // The delegate is built from the host and then wrapped by the view-package web client, so
        // page events reach host code through viewHelper.
        viewHelper = new EJSWebViewClient(host);
        webView.setWebViewClient(new com.quaralia.ejs.view.webview.EJSWebViewClient(viewHelper));
        // The first WebChromeClientProvider found through ServiceLoader wins; without one the
        // default EJSWebChromeClient is used with the same delegate.
        ServiceLoader<WebChromeClientProvider> serviceLoader = ServiceLoader.load(WebChromeClientProvider.class);
        if (serviceLoader != null && serviceLoader.iterator().hasNext()) {
            WebChromeClientProvider provider = serviceLoader.iterator().next();
            WebChromeClient client = provider.createWebChromeClient(viewHelper);
            webView.setWebChromeClient(client);
        } else {
            webView.setWebChromeClient(new EJSWebChromeClient(viewHelper));
        }
        // Downloads go to onDownloadStart below instead of being handled inside the WebView.
        webView.setDownloadListener(this);
    }

    /**
     * 启动新页面
     *
     * @param params 参数
     */
    private void openNewPage(final Map<String, String> params) {
        final PageControl control = host.getBaseControl();
        // The plugin route opens the page; a success needs no extra work here.
        PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject failData) {
                // A failure only shows the plugin's error message as a toast.
                control.toast(errorMsg);
            }
        });
    }

    /**
     * 尝试解析JSON字符串
     *
     * @param str 待解析字符串
     * @return 如果字符串中包含合法的JSON，则返回JSONObject或者JSONArray
     */
    private Object parseJsonString(String str) {
        // Starts as the input, so null input, text not starting with "{" or "[", and malformed
        // JSON are all returned as the original string.
        Object result = str;
        if (str == null) {
            return result;
        }
        try {
            if (str.startsWith("{")) {
                result = new JSONObject(str);
            } else if (str.startsWith("[")) {
                result = new JSONArray(str);
            }
        } catch (JSONException e) {
            // A parse error is only printed; the caller still receives the raw string.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册JsBridge接口
     */
    private void registerJsBridges() {
        // Maps each API's RegisterName to its class through the static JSBridge registry; this
        // runs for every new controller.
        JSBridge.register(AuthApi.RegisterName, AuthApi.class);
        JSBridge.register(DeviceApi.RegisterName, DeviceApi.class);
        JSBridge.register(EventApi.RegisterName, EventApi.class);
        JSBridge.register(NavigatorApi.RegisterName, NavigatorApi.class);
        JSBridge.register(PageApi.RegisterName, PageApi.class);
        JSBridge.register(RuntimeApi.RegisterName, RuntimeApi.class);
        JSBridge.register(StreamApi.RegisterName, StreamApi.class);
        JSBridge.register(UIApi.RegisterName, UIApi.class);
        JSBridge.register(UtilApi.RegisterName, UtilApi.class);
        JSBridge.register(StorageApi.RegisterName, StorageApi.class);
        JSBridge.register(AudioApi.RegisterName, AudioApi.class);
        JSBridge.register(IOApi.RegisterName, IOApi.class);
        JSBridge.register(CardApi.RegisterName, CardApi.class);
    }

    @Override
    public void onSegmentSelected(int index) {
        // The page receives the selected segment as {"index": n}.
        Map<String, Object> map = new HashMap<>();
        map.put("index", index);
        callbackInvoker.onSegmentChanged(map);
    }

    public void putState(String type, String id) {
        // Non-numeric ids parse to -1. For type "OnPageResult" with id "12" the key is "12"; for
        // any other type, or an id outside 0..65535, the key is the type itself.
        int newId = ConfigUtil.parseInt(id, -1);
        // id为0~65535的数字时，页面结果回调以id为键保存
        if (newId < 65536 && newId >= 0) {
            if ("OnPageResult".equals(type)) {
                stateMap.put(id, id);
            } else {
                stateMap.put(type, id);
            }
        } else {
            stateMap.put(type, id);
        }
    }

    /**
     * Only type keys can be checked here; numeric page-result keys are found only if the id string
     * is passed as the type.
     */
    public boolean hasState(String type) {
        return stateMap.containsKey(type);
    }

    public void handleQrCode(final String qrCode) {
        // Null or empty codes are ignored.
        if (!TextUtils.isEmpty(qrCode)) {
            // When the ccim plugin is enabled the code is offered to it first, and its failure
            // callback falls back to opening the code as a page URL.
            if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> params = new HashMap<>();
                params.put("method", "goOtherClientLogin");
                params.put("qrcoderesult", qrCode);
                PluginManager.getInstance().invoke(host.getBaseControl().getContext(), "ccim.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {

                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject failData) {
                        Map<String, String> params = new HashMap<>();
                        params.put("pageurl", qrCode);
                        openNewPage(params);
                    }
                });
            } else {
                // Without the plugin the scanned text is opened directly as a page URL.
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", qrCode);
                openNewPage(params);
            }
        }
    }

    public JSBridgeAuth getBridgeAuth() {
        return bridgeAuth;
    }

    public MediaPicker getImageChooser() {
        return imageChooser;
    }


    /**
     * Called from the constructor's retry listener; it performs the actual page load.
     */
    public void loadPage() {
        if (ejsBean != null && ejsBean.pageUrl != null) {
            if (ejsBean.pageUrl.startsWith("http://") || ejsBean.pageUrl.startsWith("https://") || ejsBean.pageUrl.startsWith("file://")) {
                if (DeviceUtil.getNetworkType(webView.getContext()) == -1 && (ejsBean.pageUrl.startsWith("http://") || ejsBean.pageUrl.startsWith("https://"))) {
                    host.getBaseControl().getNavigationView().showStatus(0);
                } else {
                    // User placeholders are filled in first, then ConfigUtil.formatUrl gets the
                    // result.
                    webView.loadUrl(ConfigUtil.formatUrl(replaceUserPlaceholders(ejsBean.pageUrl)));
                }
            } else {
                // 若不是URL，则直接作为纯文本显示
                String txt = TextUtils.htmlEncode(ejsBean.pageUrl);
                // The text is HTML-escaped before being wrapped in a heading, so markup in it is
                // shown literally.
                webView.loadDataWithBaseURL(null, "<html><body>" + "<h2>" + txt + "</h2>" + "</body></html>", "text/html", "utf-8", null);
            }
        } else {
            // A missing bean or URL leaves nothing to show, so an error toast appears and the
            // activity is finished.
            host.getBaseControl().toast(host.getBaseControl().getContext().getString(R.string.status_data_error));
            host.getBaseControl().getActivity().finish();
        }

    }


    /**
     * Releases shared resources, the bridge auth and both WebViews; later calls that use webView
     * or bridgeAuth will find them null.
     */
    public void onDestroy() {
        ReleaseManager.getInstance().release();
        // The auth is unregistered before the reference is dropped.
        bridgeAuth.unRegister();
        bridgeAuth = null;
        if (webView != null) {
            destroyWebView(webView);
            webView = null;
        }
        // The WebView held by the delegate's host is destroyed separately from this controller's
        // own webView.
        if (viewHelper.getWebViewHost().getWebView() != null) {
            destroyWebView(viewHelper.getWebViewHost().getWebView());
        }

        if (viewHelper != null) {
            viewHelper.getFileChooser().clearFileChooser();
            viewHelper = null;
        }

    }


    /**
     * The page's pause callback runs only if one is registered, before the WebView itself is
     * paused.
     */
    public void pauseWebView() {
        if (callbackInvoker.hasCallback("OnPagePause")) {
            callbackInvoker.onPagePause();
        }
        webView.onPause();
    }


    /**
     * Only REQUEST_CODE_PERMISSION is handled; the outcome is checked with the type stored in
     * permissionRequestCode, not the permissions array.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            try {
                Map<String, Object> map = new HashMap<>();
                // resultData is "0" when the permission type is held, "1" when it was denied but a
                // rationale can still be shown, and "2" otherwise.
                if (PermissionUtil.hasPermissionType(host.getBaseControl().getContext(), permissionRequestCode)) {
                    map.put("resultData", "0");
                } else if (PermissionUtil.shouldShowRationaleForType(host.getBaseControl().getActivity(), permissionRequestCode)) {
                    map.put("resultData", "1");
                } else {
                    map.put("resultData", "2");
                }
                callbackInvoker.onRequestPermissionResult(map);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each branch fires only when the matching page callback is registered; the first branch whose
     * request code and callback both match wins.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results send nothing to the page, though the file chooser below
        // still receives them.
        if (resultCode == Activity.RESULT_OK) {
            Map<String, Object> map = new HashMap<>();
            map.put("resultCode", resultCode);
            if (requestCode == ScanCaptureActivity.REQUEST_CODE && callbackInvoker.hasCallback("OnScanCode")) {
                String qrcode = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
                map.put("resultData", qrcode == null ? "" : qrcode);
                // The flag is stored in extras before the scan starts; only a true value sends the
                // text back to the page, otherwise handleQrCode opens it.
                Object needResult = extras.get("ejs.util.scan#needResult");
                if (needResult != null && needResult.equals(true)) {
                    callbackInvoker.onScanCode(map);
                } else {
                    handleQrCode(qrcode);
                }
                // Cleared after every handled scan so the flag applies to one scan only.
                extras.remove("ejs.util.scan#needResult");
            } else if ((requestCode == 233 || requestCode == 666) && callbackInvoker.hasCallback("OnChoosePic")) {
                ArrayList<String> rData = data != null ? data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS) : null;
                map.put("resultData", rData == null ? "" : rData);
                callbackInvoker.onChoosePic(map);
            } else if (requestCode == REQUEST_CODE_CHOOSE_PIC && callbackInvoker.hasCallback("OnChoosePic")) {
                // Matisse returns the picked paths; a missing intent or result gives an empty
                // string.
                Object rData = data != null ? Matisse.obtainPathResult(data) : null;
                map.put("resultData", rData == null ? "" : rData);
                callbackInvoker.onChoosePic(map);
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO && callbackInvoker.hasCallback("OnChoosePic")) {
                // resultData is only filled after the captured image is compressed, so the
                // callback fires asynchronously from compressCapture.
                if (imageChooser != null) {
                    imageChooser.compressCapture(new MediaPicker.ResultCallback() {
                        @Override
                        public void onResult(String path) {
                            map.put("resultData", path);
                            callbackInvoker.onChoosePic(map);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_FILE && callbackInvoker
                    .hasCallback("OnChooseFile")) {
                // A missing intent gives an empty string, which is sent back as-is.
                String uri = data != null ? FileUtil.getPathFromIntent(host.getBaseControl().getContext(), data) : "";
                List<String> paths = new ArrayList<>();
                if (uri.startsWith("[") && uri.endsWith("]")) {
                    // A list-shaped result is split into paths: ["a","b"] loses its leading [" and
                    // trailing "], leaving a","b, which splits on "," into a and b.
                    paths.addAll(Arrays.asList(uri.substring(2, uri.length() - 2).split("\",\"")));
                    map.put("resultData", paths);
                } else {
                    map.put("resultData", uri);
                }
                callbackInvoker.onChooseFile(map);
            } else if (requestCode != 8196 && requestCode != 8193 && requestCode != 8194 && requestCode != 8195) {
                // 请求码8193~8196不在此处回调
                String waitInfo = data == null ? null : data.getStringExtra("resultData");
                String groupData = data == null ? null : data.getStringExtra("groupData");
                String roomData = data == null ? null : data.getStringExtra("roomData");
                // resultData is always set, possibly to null or raw text; groupData and roomData
                // are added only when non-empty, each parsed as JSON where possible.
                map.put("resultData", parseJsonString(waitInfo));
                if (!TextUtils.isEmpty(groupData)) {
                    map.put("groupData", parseJsonString(groupData));
                }
                if (!TextUtils.isEmpty(roomData)) {
                    map.put("roomData", parseJsonString(roomData));
                }
                // The request code is passed along so the invoker can match the id saved by
                // putState.
                callbackInvoker.onPageResult(requestCode, map);
            }
        }
        // Runs for every result, including non-OK ones, so the file chooser can finish its pending
        // request.
        viewHelper.getFileChooser().handleActivityResult(requestCode, resultCode, data);
    }

    public void removeState(String type) {
        stateMap.remove(type);
    }

    /**
     * Must be set before the permission request is made, because onPermissionsResult reads this
     * value.
     */
    public void setPermissionRequestCode(int requestCode) {
        permissionRequestCode = requestCode;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download URL is handed to whichever app handles ACTION_VIEW; the other arguments are
        // unused.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        host.getBaseControl().getActivity().startActivity(intent);
    }

    /**
     * Mirrors pauseWebView: the page's resume callback runs first if registered, then the WebView
     * resumes.
     */
    public void resumeWebView() {
        if (callbackInvoker.hasCallback("OnPageResume")) {
            callbackInvoker.onPageResume();
        }
        webView.onResume();
    }


}
