/*
 * Defines the file-picking contract that the chrome client forwards to. showFileChooser takes the
 * multi-file array callback, the two choose methods take the single-result callbacks, and
 * handleActivityResult receives the result of a launched activity.
 */
package com.quaralia.ejs.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface EJSFileChooser {

    void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void chooseFile(ValueCallback uploadMsg, String acceptType);

    void chooseFileWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture);


    void clearFileChooser();

    void handleActivityResult(int requestCode, int resultCode, Intent intent);
}
