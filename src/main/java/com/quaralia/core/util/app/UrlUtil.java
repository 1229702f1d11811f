package com.quaralia.core.util.app;

import android.text.TextUtils;

import java.net.URI;

/**
 * URL checks for non-web schemes too (e.g. an MQTT broker's tcp:// or ssl:// URI).
 */
public class UrlUtil {
    /** True when url parses as an absolute URI with a scheme and a host. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            return uri.getScheme() != null && !TextUtils.isEmpty(uri.getHost());
        } catch (Exception e) {
            return false;
        }
    }
}
