/*
 * Shows ModuleBean modules, string-map items or a message string, each through its own method.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.ModuleBean;

import java.util.List;
import java.util.Map;

public interface ModuleListView {
    void showModules(List<ModuleBean> modules);
    void showItems(List<Map<String, String>> items);
    void showMessage(String message);
}
