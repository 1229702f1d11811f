/*
 * Callback contract for scan results: a count for one type, and the scanned files grouped into
 * lists, each call tagged with a codeNum.
 */
package com.quaralia.ui.component.filechoose.callback;

import java.io.File;
import java.util.List;

public interface FileScanCallback {
    void onFileCount(int total, int type, int codeNum);

    void onFilesScanned(List<List<File>> data, int codeNum);
}
