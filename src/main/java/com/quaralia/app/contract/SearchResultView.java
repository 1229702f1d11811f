/*
 * Shows one non-null string-map list or two at once, appends newItems, whose parameter lacks the
 * @NonNull marker, and stops refreshing.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface SearchResultView {
    void stopRefreshing();
    void showList(@NonNull List<Map<String, String>> list);
    void showSplitResults(@NonNull List<Map<String, String>> list1, @NonNull List<Map<String, String>> list2);

    void showAppended(List<Map<String, String>> newItems);
}
