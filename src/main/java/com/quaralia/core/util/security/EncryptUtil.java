package com.quaralia.core.util.security;

import com.quaralia.core.util.common.AppConfig;

/**
 * Encrypts a password before it is sent (the default "type 1" password form): SM4 with the
 * platform's common parameter "password-key", as Base64.
 */
public class EncryptUtil {

    public static String encrypt(String password) {
        if (password == null) {
            return null;
        }
        String[] keys = {AppConfig.getConfigValue("password-key")};
        return SecurityUtil.encrypt(password, new SecurityParam(SecurityParam.TYPE_SM4, keys));
    }
}
