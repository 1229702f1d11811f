package com.quaralia.core.util.common;

import android.text.TextUtils;

/**
 * Small static helpers for configuration values: tolerant number parsing of values that come as
 * text, numbers or JSON numbers ("3", 3, 3.0), URL tidying before a page load, and version
 * comparison.
 */
public class ConfigUtil {

    /** The value as an int, or the default when it is null, empty or not a number. */
    public static int parseInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // JSON numbers often arrive as "1.0".
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /** The value as an int, 0 when it is not a number. */
    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    /**
     * Tidies an address before it is loaded: trims it and gives a bare host ("www.x.cn/a") an
     * http scheme. Addresses with a scheme (http, https, file, javascript, content ...) are kept.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = url.trim();
        if ((!result.contains(":") && !result.startsWith("/"))
                || result.matches("[^/:?#]*\\.[^/:?#]*:\\d+([/?#].*)?")) {
            result = "http://" + result;
        }
        return result;
    }

    /**
     * 按数字逐段比较版本号
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].trim().replaceAll("^(\\d{0,18}).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
