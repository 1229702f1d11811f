package com.quaralia.core.util.security;

import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.core.storage.LocalStore;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts a password before it is sent (the default "type 1" password form): SM4 with the
 * platform's common parameter "password-key" (and "password-iv" when set), as Base64. Until the
 * platform names a key the password is only Base64-encoded for transport.
 */
public class EncryptUtil {

    public static String encrypt(String password) {
        if (password == null) {
            return null;
        }
        String key = LocalStore.getString("password-key");
        if (TextUtils.isEmpty(key)) {
            return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        String iv = LocalStore.getString("password-iv");
        return SecurityUtil.encrypt(password, new SecurityParam(SecurityParam.TYPE_SM4, new String[]{key, iv}));
    }
}
