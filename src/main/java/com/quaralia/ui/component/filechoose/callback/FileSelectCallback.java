/*
 * Single-method callback that reports a selection change with the new count, the file's name and
 * whether it was added.
 */
package com.quaralia.ui.component.filechoose.callback;

/**
 * 选择文件 回调
 */
public interface FileSelectCallback {

    void onItemSelected(int currentCount, String fileName, Boolean added);
}
