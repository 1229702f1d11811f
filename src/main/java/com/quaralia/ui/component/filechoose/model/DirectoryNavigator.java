/*
 * Tracks folder browsing below external storage using a stack of entered folder paths and the
 * listing of the current folder. enter and goUp refill the same files list in place, so a view
 * holding that list only needs to be notified.
 */
package com.quaralia.ui.component.filechoose.model;

import android.os.Environment;
import android.text.TextUtils;

import com.quaralia.core.util.file.FileListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryNavigator {
    private List<File> files = new ArrayList<>();
    /**
     * Entered folders in order; the last entry is the folder currently listed, and an empty stack
     * means the root.
     */
    private ArrayList<String> pathStack = new ArrayList<>();
    private String rootPath;

    public DirectoryNavigator() {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        this.rootPath = sdPath;
    }

    private List<File> listFiles(String directory) {
        return FileListUtil.getFileList(directory);
    }

    public void goUp() {
        // Example: the stack [A, A/B] lists A and leaves [A], while the stack [A] lists the root
        // and leaves the stack empty.
        if (pathStack.size() == 1) {
            files.clear();
            files.addAll(listFiles(rootPath));
        } else {
            files.clear();
            files.addAll(listFiles(pathStack.get(pathStack.size() - 2)));
        }
        if (pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
        }
    }

    public ArrayList<String> getPathStack() {
        return pathStack;
    }

    public List<File> getFiles() {
        return files;
    }

    public void enter(String folder) {
        pathStack.add(folder);
        files.clear();
        files.addAll(listFiles(folder));
    }

    /**
     * Appends without clearing, so it expects an empty list; calling it a second time would list
     * the root twice.
     */
    public void loadRoot() {
        if (!TextUtils.isEmpty(this.rootPath)) {
            files.addAll(listFiles(this.rootPath));
        } else {
            files = new ArrayList<File>();
        }
    }
}
