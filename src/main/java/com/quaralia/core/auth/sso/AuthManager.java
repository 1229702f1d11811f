package com.quaralia.core.auth.sso;

/**
 * Sign-in conventions shared by the login screens and the platform. A password that starts with
 * the password prefix is an SMS verification code, not an account password; the platform tells
 * them apart.
 */
public class AuthManager {

    private static final String PASSWORD_PREFIX = "smscode:";

    private static final AuthManager instance = new AuthManager();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Marks a verification code sent in place of a password (WSSBMobileLoginActivity).
     */
    public String getPasswordPrefix() {
        return PASSWORD_PREFIX;
    }
}
