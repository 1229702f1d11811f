/*
 * Reports download begin, long-valued progress with a speed string, success, failure and a
 * path-and-title result.
 */
package com.quaralia.app.contract;

public interface DownloadListener2 {
    void onBegin();
    void onProgress(long total, long current, String speed);
    void onSuccess();
    void onFailure();
    void onResult(String path, String title);
}
