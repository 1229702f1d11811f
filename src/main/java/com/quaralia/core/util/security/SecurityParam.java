package com.quaralia.core.util.security;

import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;

/**
 * Which encryption a request or a web page's text uses, with its keys:
 * <ul>
 * <li>{@link #TYPE_NONE} (0): none, text passes unchanged;</li>
 * <li>{@link #TYPE_SM4} (1): SM4, keys = {key, iv}; without iv ECB, else CBC; PKCS7 padding;</li>
 * <li>{@link #TYPE_SM2} (2): SM2 (C1C3C2), keys = {public key, private key} in hex;</li>
 * <li>{@link #TYPE_AES} (3): AES, keys = {key, iv}; without iv ECB, else CBC; PKCS5 padding.</li>
 * </ul>
 * Symmetric keys and ivs are 32/48/64 hex digits or text (UTF-8, padded with zeros to 16 bytes).
 * Cipher text is Base64.
 */
public class SecurityParam {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SM4 = 1;
    public static final int TYPE_SM2 = 2;
    public static final int TYPE_AES = 3;

    /** Platform common parameters naming the app's own request encryption. */
    private static final String KEY_TYPE = "security-type";
    private static final String KEY_KEYS = "security-keys";

    public final int type;

    public final String[] keys;

    /**
     * The app's own request encryption, from the platform's common parameters "security-type"
     * and "security-keys" (comma separated); none until the platform names one.
     */
    public SecurityParam() {
        int configuredType = TYPE_NONE;
        try {
            String value = AppConfig.getConfigValue(KEY_TYPE).trim();
            if (!value.isEmpty()) {
                configuredType = Integer.parseInt(value);
            }
        } catch (NumberFormatException ignored) {
        }
        String configuredKeys = AppConfig.getConfigValue(KEY_KEYS);
        this.type = configuredType;
        this.keys = TextUtils.isEmpty(configuredKeys) ? new String[0] : configuredKeys.split(",");
    }

    public SecurityParam(int type, String[] keys) {
        this.type = type;
        this.keys = keys == null ? new String[0] : keys;
    }

    /** True when text is encrypted at all. */
    public boolean isSecurityEnable() {
        return type != TYPE_NONE;
    }

    /** The key at the index, or "" when there is none. */
    public String getKey(int index) {
        return index < keys.length && keys[index] != null ? keys[index].trim() : "";
    }
}
