/*
 * Supplies a name plus groups as a list of lists of string maps.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface GroupSource {
    String getName();
    List<List<Map<String, String>>> getGroups();
}
