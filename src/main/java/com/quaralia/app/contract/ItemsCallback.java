/*
 * Single-method callback delivering a list of Object-valued maps.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface ItemsCallback {
    void onItemsLoaded(List<Map<String, Object>> items);
}
