/*
 * Forwards page lifecycle and error callbacks to the delegate. One optional interceptor, loaded
 * with ServiceLoader in the constructor, may take SSL errors, resource requests and URL overrides
 * ahead of the delegate. Each of those callbacks asks the interceptor's gate method first, and
 * falls back to the delegate when there is no interceptor or the gate returns false.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;
import java.util.ServiceLoader;

public class EJSWebViewClient extends WebViewClient {
    private EJSWebViewDelegate delegate;
    /**
     * The first service implementation found, or null when none is registered.
     */
    private EJSWebViewInterceptor interceptor;

    public EJSWebViewClient(EJSWebViewDelegate delegate) {
        this.delegate = delegate;

        ServiceLoader<EJSWebViewInterceptor> loader = ServiceLoader.load(EJSWebViewInterceptor.class);
        if(loader != null){
            Iterator<EJSWebViewInterceptor> iterator = loader.iterator();
            if(iterator.hasNext()) {
                interceptor = iterator.next();
            }
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        delegate.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    @RequiresApi(api = 23)
    public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
        // Reports the error code and description without calling super.
        delegate.onReceivedError(webview, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    @RequiresApi(api = 21)
    public void onReceivedHttpError(WebView webview, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webview, request, errorResponse);

        // The HTTP status goes into the same error-code argument used for network errors, so the
        // delegate gets both kinds through one method.
        delegate.onReceivedError(webview, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The interceptor gets the error only if it claims it; otherwise the delegate receives the
        // handler.
        if (interceptor != null && interceptor.canHandleSslError(view, handler, error)) {
            interceptor.handleSslError(view, handler, error);
        } else {
            delegate.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (interceptor != null && interceptor.isRequestInterceptEnabled()) {
            // When interception is enabled, the interceptor's response is returned as is, null
            // included, and the delegate is not asked.
            return interceptor.interceptRequest(view, url);
        } else {
            WebResourceResponse response = delegate.shouldInterceptRequest(view, url);
            // A null from the delegate falls back to the default handling.
            return response == null ? super.shouldInterceptRequest(view, url) : response;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interceptor != null && interceptor.canOverrideUrl(url)) {
            return interceptor.overrideUrlLoading(view, url);
        } else {
            delegate.overrideUrlLoading(view, url);
            // Returning true means the WebView does not load the URL itself; loading is left to
            // the delegate.
            return true;
        }
    }

    /**
     * Left empty, so visited-history updates are ignored here.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        delegate.onReceivedError(view, failingUrl, errorCode, description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The default implementation forwards to the String overload above, so the same routing
        // applies.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
