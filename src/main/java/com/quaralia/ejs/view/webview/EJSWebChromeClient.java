/*
 * Routes WebView chrome events to the app's delegate and host page. JavaScript alert and confirm
 * are shown as app dialogs. prompt is the channel through which page scripts call Java via the
 * host's bridge. File choosing is forwarded to the delegate's chooser. Full-screen custom views
 * are laid over the page body in a container created on first use; onShowCustomView saves the
 * navigation bar's visibility and onHideCustomView restores it, so the two calls pair up through
 * the shared fields.
 */
package com.quaralia.ejs.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EJSWebChromeClient extends WebChromeClient {
    private EJSWebViewDelegate delegate;

    /**
     * Full-size overlay that onShowCustomView adds to the page body once and reuses afterwards.
     */
    protected FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    protected View customView;
    /**
     * Static, so every instance shares it; set to true when a custom view is shown.
     */
    public static boolean customViewShowing;
    /**
     * Navigation bar visibility captured on show and restored on hide. The default is never read,
     * because hide returns early when no custom view is showing.
     */
    protected int savedVisibility = View.GONE;
    private final PageControl pageControl;

    public EJSWebChromeClient(EJSWebViewDelegate delegate) {
        this.delegate = delegate;
        pageControl = delegate.getWebViewHost().getBaseControl();
    }

    /**
     * Expands a long bridge message whose data is kept in app config rather than in the prompt
     * text. For a message with the bridge prefix, the JSON after the marker is read as a map of
     * string lists. When the map has "storageKey", the config values under "ejs_" plus each key
     * are joined in list order and returned, and those entries are deleted in the background. For
     * example, {"storageKey":["a","b"]} returns the value of ejs_a followed by that of ejs_b. Any
     * other message comes back unchanged.
     */
    private String parseBridgeUrl(String originSrc) {
        String src = originSrc;
        if (src.startsWith("EpointJSBridge://veryLongString")) {

            int index = originSrc.indexOf("veryLongString?");
            // 15 is the length of "veryLongString?", so the substring starts just after the
            // question mark.
            String json = originSrc.substring(index + 15);

            try {
                Gson g = new Gson();

                Map<String, List<String>> map = g.fromJson(json, new TypeToken<Map<String, List<String>>>() {
                }.getType());

                if (map.containsKey("storageKey")) {

                    StringBuilder builder = new StringBuilder();

                    // Final so the background callable can read the same key list.
                    final List<String> keys = map.get("storageKey");
                    Iterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        // Every value is read here, before the deletion is queued below, so all
                        // values are captured even though the delete runs on another thread.
                        builder.append(AppConfig.getConfigValue("ejs_" + iterator.next()));
                    }

                    // One runner is created on first use and reused for later messages.
                    if (storageRunner == null) {
                        storageRunner = new BackgroundTask();
                    }
                    // 清除这些缓存
                    storageRunner.execute(new Callable<String>() {
                        @Override
                        public String call() throws Exception {

                            Iterator iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                AppConfig.deleteConfigValue("ejs_" + iterator.next());
                            }
                            return null;
                        }
                    }, null);

                    src = builder.toString();
                }

            } catch (Exception ex) {
            }

        }
        return src;
    }

    /**
     * Created on first use by parseBridgeUrl.
     */
    private BackgroundTask storageRunner;

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        final String requestOrigin = origin;
        final GeolocationPermissions.Callback permissionCallback = callback;
        // Asks the user in a dialog. Confirm grants the origin and Cancel denies it; the false
        // retain argument means the choice is not kept beyond the current page.
        AlertDialogHelper.showConfirmDialog(delegate.getWebViewHost().getWebView().getContext(), null,
                origin + " 请求获取您的位置信息", false, "确定",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        permissionCallback.invoke(requestOrigin, true, false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        permissionCallback.invoke(requestOrigin, false, false);
                    }
                });
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        delegate.getFileChooser().showFileChooser(webView, filePathCallback, fileChooserParams);
        // Returning true tells the WebView that the chooser will answer the callback.
        return true;
    }

    /**
     * Overrides nothing in WebChromeClient's public API; it passes the single-result callback and
     * the accept type to the chooser.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        delegate.getFileChooser().chooseFile(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        delegate.getFileChooser().chooseFileWithCapture(uploadMsg, acceptType, capture);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Nothing to undo when no custom view is showing.
        if (customView == null) {
            return;
        }

        customView.setVisibility(View.GONE);
        customViewContainer.removeView(customView);
        customView = null;
        customViewContainer.setVisibility(View.GONE);
        // An exception from the callback is swallowed, so the navigation bar and orientation are
        // still restored below.
        try {
            customViewCallback.onCustomViewHidden();
        } catch (Exception ex) {
        }

        View content = pageControl.getNavigationBar().getView();
        // Restores the value saved in onShowCustomView.
        content.setVisibility(savedVisibility);

        Context ctx = customViewContainer.getContext();
        // Forces portrait, not the orientation that was in effect before the view was shown.
        if (ctx instanceof Activity) {
            ( (Activity) ctx ).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        String newMessage = message;


        // Confirms the result when the dialog's button is clicked; returning true stops the
        // WebView from showing its own dialog.
        AlertDialogHelper.showAlert(view.getContext(), null, newMessage, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

        // The positive button confirms and the negative one cancels, so the page's confirm()
        // returns true or false.
        AlertDialogHelper.showConfirmDialog(view.getContext(), null, message, false, "确定",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.confirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                });


        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The message, expanded if it points to stored data, is passed to the bridge, and the
        // bridge's response becomes prompt()'s return value.
        String src = parseBridgeUrl(message);

        if (delegate.getWebViewHost().getEjsControl() != null) {
            String responseStr = delegate.getWebViewHost().getEjsControl().getBridgeAuth().callJava(delegate.getWebViewHost(), src);
            result.confirm(responseStr);
        } else {
            delegate.getWebViewHost().getWebView().loadUrl(EJSWebController.BLANK_PAGE_URL);
            result.confirm();
        }

        // Returning true stops the WebView from showing its own prompt dialog.
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        delegate.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Passes the title along with the view's current URL.
        delegate.onReceivedTitle(view.getUrl(), title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        customViewShowing = true;

        // The container is created on the first show only and fills the page body; it is added
        // only when the page body is a ViewGroup.
        if (customViewContainer == null) {
            View pageBody = pageControl.getPageBody();
            if (pageBody instanceof ViewGroup) {
                customViewContainer = new FrameLayout(pageBody.getContext());
                ( (ViewGroup) pageBody ).addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        // Only one custom view is shown at a time; a second request is told to hide at once, and
        // the current view's state is kept.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        //全屏化
        customView = view;
        customView.setVisibility(View.VISIBLE);
        customViewCallback = callback;
        customViewContainer.addView(customView);
        customViewContainer.setVisibility(View.VISIBLE);
        // Puts the overlay above the page body's other children.
        customViewContainer.bringToFront();

        View content = pageControl.getNavigationBar().getView();
        // Saved before the bar is hidden, so onHideCustomView can restore it as it was.
        savedVisibility = content.getVisibility();

        Context ctx = customViewContainer.getContext();
        content.setVisibility(View.GONE);

        // Forces landscape while the view fills the screen.
        if (ctx instanceof Activity) {
            ( (Activity) ctx ).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }
    }


}
