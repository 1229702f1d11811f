/*
 * A WebView that applies a fixed set of settings in every constructor and keeps horizontal swipes
 * from being taken by parent views. Settings go in order: the built-in values first, then the
 * first WebSettingsConfigurer found by ServiceLoader, which can override any of them.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaralia.ejs.config.WebSettingsConfigurer;

import java.util.ServiceLoader;

public class EJSWebView extends WebView {

    public EJSWebView(Context context) {
        super(context, null);
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * Set by the instance initializer. That initializer runs after the superclass constructor and
     * before each constructor body, so initSettings always sees it non-null.
     */
    WebSettings settings;

    {
        settings = getSettings();
    }


    public void initSettings() {
        String defUserAgent = settings.getUserAgentString();
        // Keeps the default user agent and appends a client token to it.
        settings.setUserAgentString(defUserAgent + " EpointEJS/M7_3.2.11.33-sp1-SNAPSHOT");
        settings.setJavaScriptEnabled(true);//可用JS
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);// 设置WebView支持缩放功能

        // Network images are not loaded while this is set, and nothing in this class clears it.
        settings.setBlockNetworkImage(true);

        settings.setCacheMode(-1);

        settings.setDomStorageEnabled(true);


        // 由 ServiceLoader 提供的可选扩展配置
        ServiceLoader<WebSettingsConfigurer> loader = ServiceLoader.load(WebSettingsConfigurer.class);
        WebSettingsConfigurer configurer = null;
        // Only the first provider is used; any others are ignored.
        if (loader.iterator().hasNext()) {
            configurer = loader.iterator().next();
        }

        if (configurer != null) {
            configurer.configure(settings);
        }

        // Third-party cookies can be enabled per view only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Touch-down position, used to judge the direction of movement.
     */
    int downX, downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Displacement from the down point. For example, 30 px right and 10 px down gives
                // 30 > 10, so the parent is told not to intercept. A tie leaves interception
                // allowed.
                int moveX = (int) (event.getX() - downX);
                int moveY = (int) (event.getY() - downY);
                // 横向滑动时阻止父控件拦截事件
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel gives interception back to the parent.
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event always reaches WebView's own handling; this method only adjusts parent
        // interception.
        return super.onTouchEvent(event);
    }
}
