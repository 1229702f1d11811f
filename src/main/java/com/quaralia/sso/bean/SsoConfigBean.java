package com.quaralia.sso.bean;

/**
 * Settings of the OAuth sign-in service, from the platform parameters oauth-rest-url,
 * oauth-client-id, oauth-client-secret and oauth-client-scope.
 */
public class SsoConfigBean {
    public String oauthresturl;
    public String oauthclientid;
    public String oauthclientsecret;
    public String oauthscope;
}
