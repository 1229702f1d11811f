/*
 * Connects a WebView's page lifecycle to its hosting screen: it keeps a deduplicated navigation
 * history, toggles the navigation bar's close button, drives a creeping progress bar, shows a
 * loading animation and runs a load timeout that swaps in a blank page. The constructor takes a
 * file chooser from the first ServiceLoader-provided ExtensionHook, falling back to
 * FileChooserHandler. It also derives the SSO base URL and, in cookie auth mode, writes JSESSIONID
 * and sid cookies. overrideUrlLoading sends tel: and sms: links to the device. For login or
 * personal pages it forces a token refresh through the plugin manager, and it caches authorize
 * URLs so the reload after a refresh can return to them. Image requests under the local-host
 * prefix are served through a pipe fed by the image loader.
 */
package com.quaralia.ejs.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.device.DensityUtil;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.util.image.BitmapUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.extension.ExtensionHook;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.provider.PhoneDialer;
import com.quaralia.ejs.restapi.IEJSPersonalService;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSFileChooser;
import com.quaralia.ejs.view.webview.EJSWebViewDelegate;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.NavigationBar;
import com.quaralia.ui.baseactivity.control.NavigationView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WebView回调处理
 */
public class EJSWebViewClient implements EJSWebViewDelegate {

    /**
     * onPageStarted中记录的网页地址
     */
    private List<String> history = new ArrayList<>();

    /**
     * Suffixes that isImageUrl matches case-insensitively; they decide which local-host requests
     * shouldInterceptRequest serves through the image loader.
     */
    private String[] imageExtensions = {".bmp", ".dib", ".gif", ".jfif", ".jpe", ".jpeg", ".jpg", ".png", ".tif", ".tiff"};
    /**
     * Delay before startTimeout gives up on a page: 20000 ms, unless onPageFinished or
     * onReceivedError cancels it first.
     */
    private int pageTimeoutMs = 20000;
    /**
     * At most one pending timeout is tracked here; cancelTimer and the timer task itself reset it
     * to null.
     */
    private Timer timer;
    private EJSHost host;
    private ImageView loadingView;
    private EJSFileChooser webViewHelper;
    private Context appContext;
    /**
     * Stays empty unless the sso plugin is enabled; while empty, the history filter and the login
     * and authorize checks in overrideUrlLoading never match it.
     */
    private String ssoRestUrl = "";
    /**
     * Null when ServiceLoader finds no provider, in which case errors get the default handling
     * only.
     */
    private ExtensionHook extensionHook;
    /**
     * 点击认证后的地址缓存，用于token失效时刷新重试登录
     */
    private String lastOauthUrl = "";
    /**
     * jsessionid，用于写入cookie
     */
    private String jsessionCookie = "";
    /**
     * sid，用于写入cookie
     */
    private String sidCookie = "";

    EJSWebViewClient(EJSHost host) {
        this.host = host;
        // Only the first provider found is used; any further ExtensionHook providers are ignored.
        ServiceLoader<ExtensionHook> serviceLoader = ServiceLoader.load(ExtensionHook.class);
        Iterator<ExtensionHook> serviceIterator = serviceLoader.iterator();
        if (serviceIterator.hasNext()) {
            extensionHook = serviceIterator.next();
        }
        if (extensionHook != null && extensionHook.isEnabled()) {
            webViewHelper = extensionHook.createFileChooser(host);
        }
        // Fallback when no hook exists, the hook is disabled or it returned null.
        if (webViewHelper == null) {
            webViewHelper = new FileChooserHandler(host);
        }
        // Application context, used later for cookie sync, phone dialing and creating the loading
        // view.
        appContext = host.getBaseControl().getContext().getApplicationContext();
        // 启用sso时获取认证接口根地址
        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            ssoRestUrl = AppConfig.getConfigValue("oauth-rest-url");
            // 特殊处理以"rest/"结尾的认证接口地址
            if (ssoRestUrl.endsWith("rest/")) {
                // Trimming the trailing segment lets overrideUrlLoading append
                // "rest/oauth2/authorize" or "login/oauth2login" to one base, e.g. ".../sso/rest/"
                // becomes ".../sso/".
                ssoRestUrl = ssoRestUrl.substring(0, ssoRestUrl.length() - "rest/".length());
            }
            else if (ssoRestUrl.endsWith("rest")) {
                ssoRestUrl = ssoRestUrl.substring(0, ssoRestUrl.length() - "rest".length());
            }
        }
        String restPath = AppConfig.getConfigValue("oauth-rest-path");
        // cookie适配
        if (TextUtils.equals("cookie", AppConfig.getInstance().getAuthMode())) {
            // Cookies for the start page are written up front only when a bean exists and a cookie
            // path is configured.
            if (host.getBean() != null && !TextUtils.isEmpty(restPath)) {
                applyAuthCookies(host.getBean().pageUrl);
            }
        }
    }

    /**
     * Returns the part before the first '?', e.g. "a/b?x=1" gives "a/b"; a '?' at index 0 is
     * treated like no '?', so the whole string comes back.
     */
    private String stripQuery(String url) {
        int q = url.contains("?") ? url.indexOf("?") : 0;
        return q != 0 ? url.substring(0, q) : url;
    }

    /**
     * Removes the ";..." session segment but keeps the query, e.g. "p/x;jsessionid=1?q=2" gives
     * "p/x?q=2". The url comes back unchanged when either marker is absent or at index 0, or when
     * ';' follows '?'.
     */
    private String stripSessionAndQuery(String url) {
        int a = url.contains(";") ? url.indexOf(";") : 0;
        int s = url.contains("?") ? url.indexOf("?") : 0;
        if (a == 0 || s == 0 || a > s)
            return url;
        return url.substring(0, a) + url.substring(s, url.length());
    }

    /**
     * Skips empty, blank-page, SSO-endpoint and jsessionid URLs, then adds the url only if it does
     * not repeat the last entry.
     */
    private void recordHistory(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (EJSWebController.BLANK_PAGE_URL.equals(url)) {
            return;
        }
        // 不记录认证接口地址和带;jsessionid的地址到history中
        if ((!TextUtils.isEmpty(ssoRestUrl) && url.startsWith(ssoRestUrl)) || url.contains(";jsessionid=")) {
            return;
        }
        // 去除会话信息和参数字段后比较
        if (history.isEmpty() || !stripSessionAndQuery(url).startsWith(history.get(history.size() - 1))) {
            // 没有通过排重校验的url不记录历史
            if (!TextUtils.equals("token", AppConfig.getInstance().getAuthMode()) || history.size() <= 0 || !stripQuery(url).startsWith(stripQuery(history.get(history.size() - 1)))) {
                history.add(url);
            }
        }
    }

    /**
     * Called on finish, on error and before each new timeout; does nothing when no timer is
     * pending.
     */
    private void cancelTimer() {
        // 请求成功取消超时倒计时
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Shows the close button once history holds more than one URL and hides it for one or none;
     * returns early if any part of the navigation bar is missing.
     */
    private void updateCloseButton() {
        // 关闭按钮控制
        if (host == null || host.getBaseControl() == null || host.getBaseControl().getNavigationBar() == null) {
            return;
        }
        NavigationBar.ViewHolder holder = host.getBaseControl().getNavigationBar().getViewHolder();
        if (holder == null || holder.closeButton == null || holder.nbLeftText == null) {
            return;
        }
        if (history.size() > 1) { // 当前为第二个url，显示取消按钮
            // The close button is switched on only when neither it nor the left text is already
            // visible.
            if (!holder.closeButton.isShown() && !holder.nbLeftText.isShown()) {
                holder.closeButton.setTag("close");
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.closeButton.setImageResource(R.mipmap.img_exit_nav_btn);
            }
        }
        else { // 当前为第一个url，隐藏取消按钮
            if (holder.closeButton.isShown()) {
                holder.closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据认证cookie配置结果写入jsessionid和sid
     */
    private String applyAuthCookies(String url) {
        // In cookie auth mode, writes JSESSIONID and sid cookies, both holding the user's
        // jsessionid, for url; authorize URLs come back with the session id appended. In other
        // modes, or for an empty url, the url is returned unchanged.
        if (!TextUtils.isEmpty(url) && TextUtils.equals("cookie", AppConfig.getInstance().getAuthMode())) {
            // Before Lollipop, CookieSyncManager has to exist before cookies are set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(appContext);
            }
            // 写入jsessionid和sid
            String jsessionid = AppConfig.getInstance().getUserInfo().optString("jsessionid");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // 增加cookie路径配置
            String path = AppConfig.getConfigValue("oauth-rest-path");
            if (TextUtils.isEmpty(path)) {
                jsessionCookie = "JSESSIONID=" + jsessionid;
                sidCookie = "sid=" + jsessionid;
            }
            else {
                // The path is normalized to start and end with '/', e.g. "api" becomes "/api/",
                // giving the cookie "JSESSIONID=<id>;Path=/api/".
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                jsessionCookie = "JSESSIONID=" + jsessionid + ";Path=" + path;
                sidCookie = "sid=" + jsessionid + ";Path=" + path;
            }
            cookieManager.setCookie(url, jsessionCookie);
            cookieManager.setCookie(url, sidCookie);
            // On Lollipop and later, cookies are persisted with flush; on earlier versions
            // CookieSyncManager.sync is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
            else {
                CookieSyncManager.createInstance(AppContext.getContext());
                CookieSyncManager.getInstance().sync();
            }
            // 对重定向地址的url追加jsessionid
            if (url.contains("authorize")) {
                // E.g. ".../oauth2/authorize?c=1" becomes
                // ".../oauth2/authorize;jsessionid=ID?c=1&sid=ID".
                return url.replace("authorize", "authorize;jsessionid=" + jsessionid) + "&sid=" + jsessionid;
            }
        }
        return url;
    }

    /**
     * Each message runs one updateProgress step with arg1; -1 marks a timer tick rather than a
     * real progress value.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgress(msg.arg1);
        }
    };

    /**
     * Without a card view, a real value above the current one adds 3 while below 95. A tick or
     * stale value adds 2 below 90 and 1 from 90 to 95. E.g. ticks from 88 go 90, 91 ... 96, and at
     * 96 the else branch returns, ending the loop.
     */
    private void updateProgress(int newProgress) {
        // 更新滚动条，如果有高级界面，无滚动条
        if (host.getCardView() == null) {
            ProgressBar bar = host.getProgressBar();
            int progress = bar.getProgress();
            if (newProgress == -1 || newProgress <= progress) {
                if (progress >= 90 && progress <= 95) {
                    bar.setProgress(progress + 1);
                }
                else if (progress < 90) {
                    bar.setProgress(progress + 2);
                }
                else {
                    return;
                }
            }
            else {
                // A value of 100 or more resets and hides the bar and posts no further tick.
                if (newProgress >= 100) {
                    bar.setProgress(0);
                    bar.setVisibility(View.GONE);
                    return;
                }
                if (newProgress < 95) {
                    bar.setProgress(progress + 3);
                }
            }
            // Every path that reaches here posts another tick after 100 ms; onProgressChanged
            // clears queued ticks first, so only one chain runs.
            Message msg = progressHandler.obtainMessage();
            msg.arg1 = -1;
            progressHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Replaces any pending timeout with a new Timer that fires after pageTimeoutMs; the task
     * captures its own timer and clears the field only if no newer timer has replaced it.
     */
    private void startTimeout(final View view) throws Exception {
        cancelTimer(); // 清除旧的倒计时
        if (timer == null) {
            timer = new Timer();
        }
        final Timer currentTimer = timer;
        // 开始应用加载倒计时
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The task cancels its own timer on its first run, so it does its work only once.
                currentTimer.cancel();
                currentTimer.purge();
                if (timer == currentTimer) {
                    timer = null;
                }
                // The view work is posted to the WebView's thread: loading hidden, progress ended,
                // blank page loaded and status 2 shown.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (host.getBaseControl() != null) {
                            host.getBaseControl().hideLoading();
                        }
                        // 结束进度条
                        updateProgress(100);
                        ((WebView) view).loadUrl(EJSWebController.BLANK_PAGE_URL);
                        showLoading(false);
                        if (host.getBaseControl() != null) {
                            host.getBaseControl().getNavigationView().showStatus(2);
                        }
                    }
                });
            }
        }, pageTimeoutMs, 1);
    }

    /**
     * Only with a card view and base control: the first call adds a centered 37x36 dp image to the
     * llContent layout, and every call starts or stops its frame animation.
     */
    private void showLoading(boolean show) {
        // 有高级界面时才添加加载动画
        if (host.getCardView() != null && host.getBaseControl() != null) {
            if (loadingView == null) {
                loadingView = new ImageView(appContext);
                loadingView.setImageResource(R.drawable.frm_loading_first);
                loadingView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams loadigLp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(appContext, 37.0F),
                        DensityUtil.dp2px(appContext, 36.0F));
                loadigLp.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout webContent = (RelativeLayout) host.getBaseControl().findViewById(R.id.llContent);
                webContent.addView(loadingView, loadigLp);
            }

            // The cast requires frm_loading_first to be an animation-list drawable.
            AnimationDrawable animation = (AnimationDrawable) loadingView.getDrawable();
            if (loadingView != null && animation != null) {
                if (show) {
                    loadingView.setVisibility(View.VISIBLE);
                    animation.start();
                }
                else {
                    animation.stop();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public EJSHost getWebViewHost() {
        return host;
    }

    // 拦截图片请求
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        boolean isImg = isImageUrl(url);
        if (isImg && url.startsWith("http://localhost/")) {
            try {
                url = url.replace("http://localhost/", "");
                if (url.startsWith("file/")) {
                    url = url.replace("file/", "file:///");
                }
                else if (url.startsWith("assets/")) {
                    url = url.replace("assets/", "assets://");
                }
                // The piped pair lets the response return at once while the loader writes
                // asynchronously; each listener outcome closes the write end, so the reader sees
                // end of stream.
                final PipedOutputStream pipeOut = new PipedOutputStream();
                PipedInputStream pipeIn = new PipedInputStream(pipeOut);
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A null bitmap writes nothing, so the response body is empty.
                        if (loadedImage != null) {
                            try {
                                pipeOut.write(BitmapUtil.bitmapToBytes(loadedImage));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        closePipe(pipeOut);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        closePipe(pipeOut);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        closePipe(pipeOut);
                    }
                });
                return new WebResourceResponse("image/png", "UTF-8", pipeIn);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Close failures are only logged.
     */
    private void closePipe(PipedOutputStream out) {
        try {
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling aborts the load on any certificate error.
        sslErrorHandler.cancel();
    }

    @Override
    public EJSFileChooser getFileChooser() {
        return webViewHelper;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The blank page loaded by the timeout is ignored here, so it does not restart the timeout
        // or record history.
        if (EJSWebController.BLANK_PAGE_URL.equals(url)) {
            return;
        }
        if (host.getBaseControl() != null) {
            host.getBaseControl().getNavigationView().hideStatus();
        }
        // History is recorded before updateCloseButton reads its size; then a new timeout and the
        // loading animation start.
        recordHistory(url);
        updateCloseButton();
        try {
            startTimeout(view);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        showLoading(true);
    }

    @Override
    public void onReceivedTitle(String url, String title) {
        try {
            Uri uri = Uri.parse(url);
            // This local shadows the host field, hence this.host below.
            String host = uri.getHost();
            // Titles equal to the url or starting with its host are skipped, as are URLs carrying
            // ejs_pagetitle below, so only other non-empty titles reach the navigation bar.
            if (url == null || EJSWebController.BLANK_PAGE_URL.equals(url) || TextUtils.equals(url, title) || (host != null && title.startsWith(host))) {
                return;
            }
            if (!url.contains("ejs_pagetitle") && !TextUtils.isEmpty(title)) {
                this.host.getBaseControl().setTitle(title);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getStringList() {
        // The list itself is returned, so callers see and can change this history.
        return history;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any page but the blank one becomes visible and ends the timeout and the loading
        // animation.
        if (EJSWebController.BLANK_PAGE_URL.equals(url)) {
            return;
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        cancelTimer();
        showLoading(false);
    }

    @Override
    public void overrideUrlLoading(final WebView webView, String url) {
        if (url.startsWith("tel:")) { // 判断是否打电话
            // substring(4) drops the "tel:" prefix, e.g. "tel:123" gives "123".
            final String phoneNumber = url.substring(4);
            // An injected dialer is used when available; otherwise the device utility places the
            // call.
            if (PhoneDialer.dialer.isAvailable()) {
                PhoneDialer.dialer.get().dial(appContext, phoneNumber);
            }
            else {
                DeviceUtil.callPhone(webView.getContext(), phoneNumber);
            }
            return;
        }
        else if (url.startsWith("sms:")) { // 判断是否发短信
            String phoneNumber = url.substring(4);
            DeviceUtil.sendSms(webView.getContext(), phoneNumber);
            return;
        }
        else {
            // 访问登录或个人地址时，刷新token后重新加载认证前的地址
            IEJSPersonalService personalService = EJSPersonalServiceLoader.load(IEJSPersonalService.class);
            String personalUrl = "";
            if (personalService != null) {
                personalUrl = personalService.getPersonalUrl();
            }
            // Login and personal pages are not loaded directly; a forced token refresh runs first,
            // and on success a different page is loaded.
            if (((!"".equals(ssoRestUrl) && url.startsWith(ssoRestUrl + "login/oauth2login")) || (!TextUtils.isEmpty(personalUrl) && url.startsWith(personalUrl)))) {
                // 发起无模式刷新token
                Map<String, String> params = new HashMap<>();
                params.put("method", "refreshToken");
                params.put("isautologout", "0");
                // 强制重新分配token
                params.put("isforce", "1");
                PluginManager manager = PluginManager.getInstance();
                manager.invoke(appContext, "sso.provider.serverOperation", params, new ResponseCallback<JsonObject>() {

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject data) {
                        if (host.getBaseControl() != null) {
                            host.getBaseControl().getNavigationView().showStatus(1);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        // 如果没有缓存上一次跳转地址，认证跳转到第一个地址
                        if (TextUtils.isEmpty(lastOauthUrl)) {
                            // With no cached authorize URL, the host's start page is reloaded with
                            // fresh cookies.
                            webView.loadUrl(ConfigUtil.formatUrl(applyAuthCookies(host.getBean().pageUrl)));
                        } // 否则认证跳转上一次跳转地址
                        else {
                            webView.loadUrl(ConfigUtil.formatUrl(applyAuthCookies(lastOauthUrl)));
                        }
                    }
                });
                return;
            }
            // 认证授权地址：缓存地址并写入会话信息
            else if ((!"".equals(ssoRestUrl) && url.startsWith(ssoRestUrl + "rest/oauth2/authorize"))) {
                lastOauthUrl = url;
                url = applyAuthCookies(url);
            }
        }
        // Only http and https URLs are loaded from here; other schemes that reach this point are
        // not loaded.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(ConfigUtil.formatUrl(url));
        }
    }

    @Override
    public void onReceivedError(WebView view, String url, int errorCode, String description) {
        // 忽略favicon.ico的404错误
        if (url.endsWith("favicon.ico")) {
            if (errorCode == 404) {
                return;
            }
        }

        if (extensionHook != null) {
            if (extensionHook.handleError(view, url, errorCode, description)) {
                return;
            }
        }
        host.getProgressBar().setProgress(0);

        if (host != null && host.getBaseControl() != null) {
            host.getBaseControl().hideLoading();
        }

        // 错误需回调js应用
        new Callback(String.valueOf(errorCode), host.getWebView()).applyNativeError(url, description);

        // 访问首页发生错误
        if (Uri.decode(url).equals(host.getBean().pageUrl) || Uri.decode(url).equals(host.getBean().pageUrl + "/")) {
            if (host.getBaseControl() != null) {
                NavigationView navParam = host.getBaseControl().getNavigationView();
                if (navParam != null) {
                    navParam.showStatus(3);
                }
                showLoading(false);
            }
        }
        // The timeout is cancelled after an error so it does not later replace the page with the
        // blank one.
        cancelTimer();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress < 100) {
            host.getProgressBar().setVisibility(View.VISIBLE);
        }
        // If network images are blocked, the block is lifted once progress reaches 80.
        if (newProgress >= 80 && view.getSettings().getBlockNetworkImage()) {
            view.getSettings().setBlockNetworkImage(false);
        }
        // Clears queued ticks so a real progress value restarts a single update chain.
        progressHandler.removeCallbacksAndMessages(null);
        updateProgress(newProgress);
    }

    /**
     * Case-insensitive suffix test, so a query string defeats it: "a.png?x=1" returns false.
     */
    public boolean isImageUrl(String url) {
        for (String extension : imageExtensions) {
            if (url.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
