/*
 * Host side of the page callbacks. Both clients forward page start, finish, progress, title,
 * errors, request interception, URL overrides and SSL errors here, and the chrome client reaches
 * the host page and the file chooser through it.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quaralia.ejs.view.EJSHost;

import java.util.List;

/**
 * 页面渲染响应链
 */
public interface EJSWebViewDelegate {
    EJSHost getWebViewHost();

    EJSFileChooser getFileChooser();

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedTitle(String url, String title);

    List<String> getStringList();

    void onPageFinished(WebView view, String url);

    /**
     * Returns nothing; the client treats this call as having taken over the load.
     */
    void overrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, String url, int errorCode, String desc);

    void onProgressChanged(WebView view, int progress);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
