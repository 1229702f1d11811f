package com.quaralia.sso.bean;

/**
 * The token the sign-in service returns in "custom" (read with Gson): the access token, the
 * refresh token and its lifetime in seconds.
 */
public class TokenBean {
    public String access_token;
    public String token_type;
    public String refresh_token;
    /**
     * Seconds the access token lives from the moment it was fetched (key_userGetTokenTime).
     */
    public long expires_in;
    public String scope;
}
