/*
 * Optional hook loaded by the client. Each gate method (isRequestInterceptEnabled, canOverrideUrl,
 * canHandleSslError) decides whether its matching action method runs instead of the delegate.
 */
package com.quaralia.ejs.view.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface EJSWebViewInterceptor {
    boolean isRequestInterceptEnabled();

    boolean canOverrideUrl(String url);

    boolean canHandleSslError(WebView view, SslErrorHandler handler, SslError error);

    WebResourceResponse interceptRequest(WebView view, String url);

    void handleSslError(WebView view, SslErrorHandler handler, SslError error);

    boolean overrideUrlLoading(WebView view, String url);
}
