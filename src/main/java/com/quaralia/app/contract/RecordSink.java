/*
 * Takes string-map params, saves a record from id, status and action strings, and applies a filter
 * value.
 */
package com.quaralia.app.contract;

import java.util.Map;

public interface RecordSink {
    void setParams(Map<String, String> params);
    void saveRecord(String id, String status, String action);
    void applyFilter(final Map<String, String> currentParas, final String val);
}
