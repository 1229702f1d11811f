/*
 * Supplies ModuleBean modules and string-map items, and fetches an Integer count for a code
 * through a callback, with an extra int index.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface ModuleSource {
    List<ModuleBean> getModules();
    void fetchCount(Context context, String code, ResponseCallback<Integer> cb, int index);
    int getTag();
    List<Map<String, String>> getItems();
}
