package com.quaralia.sso.net;

import com.quaralia.sso.api.SsoApi;
import com.quaralia.sso.session.SsoManager;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Sign-in service calls used by the token plug-in.
 */
public class SsoRequests {

    /**
     * Renews the authorisation with the stored refresh token (the refresh grant of SsoApi);
     * null when no sign-in service address is configured.
     */
    public static Call<ResponseBody> refreshCall() {
        return SsoApi.getTokenCall(SsoManager.getInstance().getConfig(), null);
    }
}
