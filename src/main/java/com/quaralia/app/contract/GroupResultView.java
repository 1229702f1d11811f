/*
 * Shows nested string-map groups and reports a result as action, code and message strings.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface GroupResultView {
    void showGroups(List<List<Map<String, String>>> groups);
    void showResult(String action, String code, String message);
}
