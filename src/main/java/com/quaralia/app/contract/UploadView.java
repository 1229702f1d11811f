/*
 * Shows toasts, File groups with a type index, progress as current, total and index, and a
 * finished result with a success flag and a total.
 */
package com.quaralia.app.contract;

import java.io.File;
import java.util.List;

public interface UploadView {
    void showToast(String message);
    void showFileGroups(List<List<File>> groups, int typeIndex);
    void onUploadFinished(boolean success, int total);
    void updateProgress(int current, int total, int index);
    void clear();
}
