/*
 * Accepts groups as a list of lists of string maps.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface GroupReceiver {
    void setGroups(List<List<Map<String, String>>> groups);
}
