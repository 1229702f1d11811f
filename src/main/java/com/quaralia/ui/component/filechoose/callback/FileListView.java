/*
 * Contract the presenter uses to send a folder's file list, with a back-button flag, or an empty
 * state to the screen.
 */
package com.quaralia.ui.component.filechoose.callback;

import java.io.File;
import java.util.List;

public interface FileListView {
    void showFiles(List<File> files, Boolean flag);

    void showEmpty();
}
