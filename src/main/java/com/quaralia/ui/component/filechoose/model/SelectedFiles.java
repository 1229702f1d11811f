/*
 * Holds the current file selection together with its total size in bytes and the absolute paths of
 * the selected images. addFile and removeFile update all three together, and clear resets them
 * all.
 */
package com.quaralia.ui.component.filechoose.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedFiles {
    private List<File> files = new ArrayList<File>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private long totalSize;
    private List<String> imageExtensions;

    public SelectedFiles() {
        files.clear();
        totalSize = 0;
        // These are compared against the lowercased extension, so "IMG.PNG" counts as an image.
        imageExtensions = Arrays.asList(".jpg", ".jpeg", ".png", ".bmp", ".gif");
    }

    /**
     * There is no duplicate check: adding the same file twice stores it twice and adds its length
     * twice. Names ending in ".temp" count toward the size but are never recorded as images.
     */
    public void addFile(File file) {
        files.add(file);
        totalSize += file.length();
        String fileName = file.getName().toLowerCase();
        if (file.isFile() && !fileName.endsWith(".temp")) {
            int startIndex = fileName.lastIndexOf(".");
            String extension = "";
            if (startIndex > -1) {
                extension = fileName.substring(startIndex, fileName.length());
            }
            if (imageExtensions.contains(extension)) {
                filePaths.add(file.getAbsolutePath());
            }
        }

    }

    public void clear() {
        files.clear();
        filePaths.clear();
        totalSize = 0;
    }

    public ArrayList<String> getImagePaths() {
        return filePaths;
    }

    public List<File> getFiles() {
        return files;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Uses File.equals, which compares pathnames, not file contents.
     */
    public boolean containsFile(File file) {
        return files.contains(file);
    }

    public void removeFile(File file) {
        // Removes only the first matching entry from each list, and subtracts the file's length as
        // it is at removal time.
        files.remove(file);
        filePaths.remove(file.getAbsolutePath());
        if (totalSize > 0) {
            totalSize = totalSize - file.length();
        }
    }
}
