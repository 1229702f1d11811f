package com.quaralia.core.net;

import android.text.TextUtils;

import com.quaralia.core.util.common.CommonInfo;

/**
 * The Authorization header value of the current session, sent with every platform request and
 * compared against the header of a rejected request.
 */
public class AuthUtil {

    /** "Bearer &lt;access token&gt;" of the current session, or "" when there is none. */
    public static String token() {
        String accessToken = CommonInfo.getInstance().getToken();
        return TextUtils.isEmpty(accessToken) ? "" : "Bearer " + accessToken;
    }
}
