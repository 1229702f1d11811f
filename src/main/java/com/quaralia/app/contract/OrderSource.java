/*
 * Exposes Object-valued item maps; refresh and submitOrder report through raw ResponseCallbacks,
 * with submitOrder taking a boxed Boolean and an int type.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface OrderSource {
    List<Map<String, Object>> getItems();
    void refresh(ResponseCallback cb);
    void submitOrder(Boolean isNew, int orderType, ResponseCallback cb);
}
