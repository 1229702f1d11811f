/*
 * Extends BaseControl to show a List of Files and take display settings: selectability, maximum
 * and current counts, read-only mode, a name and a position.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.io.File;
import java.util.List;

public interface FileView extends BaseControl {
    void showFiles(List<File> files);
    void setSelectable(boolean selectable);
    void setMaxCount(int max);
    void setCount(int count);
    void setReadOnly(boolean readOnly);
    void showName(String name);
    void setPosition(int position);
    void close();
    void init();
}
