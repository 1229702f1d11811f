/*
 * Providers receive the WebSettings after the defaults are applied and may override any value.
 */
package com.quaralia.ejs.config;

import android.webkit.WebSettings;

/**
 * WebView设置的扩展点(经ServiceLoader加载)，在默认设置之后调用
 */
public interface WebSettingsConfigurer {
    void configure(WebSettings settings);
}
