/*
 * Takes a non-null flat list and a nested list of string maps, and can stop refreshing.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface DataView {
    void showContent(@NonNull List<Map<String, String>> list, List<List<Map<String, String>>> grouped);

    void stopRefreshing();
}
