package com.quaralia.core.util.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a directory for the file browsers: visible entries only, folders first, then by name
 * (case-insensitive). An empty, missing or unreadable directory gives an empty list.
 */
public class FileListUtil {

    public static List<File> getFileList(String directory) {
        List<File> result = new ArrayList<>();
        if (directory == null || directory.isEmpty()) {
            return result;
        }
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (!file.isHidden() && !file.getName().startsWith(".")) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return result;
    }
}
