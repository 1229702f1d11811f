package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

public interface ServiceApi {
    void clearHistory(ResponseCallback cb);
    int getIsEnable();
    void loadCachedFlags(ResponseCallback cb);
    int getIsTop();
    void setTop(boolean top, ResponseCallback cb);
    void loadServerFlags(ResponseCallback cb);
    /**
     * The parameter is a boxed Boolean, so null is a possible argument, unlike setTop's primitive.
     */
    void setNoDisturb(Boolean noDisturb, ResponseCallback cb);
    void markAllRead(ResponseCallback cb);
}
