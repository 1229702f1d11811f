/*
 * Optional page-container hook found through ServiceLoader, offering a custom file chooser and a
 * chance to consume load errors.
 */
package com.quaralia.ejs.extension;

import android.webkit.WebView;

import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSFileChooser;

/**
 * 页面容器的扩展点(经ServiceLoader加载)：自定义文件选择和加载错误处理
 */
public interface ExtensionHook {
    boolean isEnabled();

    /**
     * @return 返回null时使用默认的文件选择
     */
    EJSFileChooser createFileChooser(EJSHost host);

    /**
     * @return true表示已处理，不再走默认的错误处理
     */
    boolean handleError(WebView view, String url, int errorCode, String description);
}
