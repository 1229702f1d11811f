/*
 * Describes an upload by title, a multiple flag, file-type strings and File groups; upload sends a
 * File list through a raw ResponseCallback.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.io.File;
import java.util.List;

public interface UploadModel {
    String getTitle();
    void clear();
    boolean isMultiple();
    String[] getFileTypes();
    List<List<File>> getFileGroups();
    boolean canUpload();
    void upload(List<File> fileList, ResponseCallback cb);
    void init();
}
