/*
 * Declares the factory that builds the WebChromeClient for a given web view delegate.
 */
package com.quaralia.ejs;

import android.webkit.WebChromeClient;

import com.quaralia.ejs.view.webview.EJSWebViewDelegate;

/**
 * {@link WebChromeClient} 控制器
 */
public interface WebChromeClientProvider {
    WebChromeClient createWebChromeClient(EJSWebViewDelegate delegate);
}
