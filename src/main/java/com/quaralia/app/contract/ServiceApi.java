package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

public interface ServiceApi {
    void fetchConfig(ResponseCallback cb);
    int getStatus();
    void fetchUser(ResponseCallback cb);
    int getVersion();
    void verify(boolean force, ResponseCallback cb);
    void fetchList(ResponseCallback cb);
    /**
     * The parameter is a boxed Boolean, so null is a possible argument, unlike verify's primitive.
     */
    void setEnabled(Boolean enabled, ResponseCallback cb);
    void fetchToken(ResponseCallback cb);
}
