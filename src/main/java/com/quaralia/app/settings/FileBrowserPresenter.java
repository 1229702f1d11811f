/*
 * Lists the files under one or more root directories, sorted into four groups by extension, for a
 * picker configured by the launching Activity's intent. The constructor reads the select flag, the
 * title and an optional root path, and loads three extension lists from resources; roots may
 * instead come from a plugin answer. clear does the actual scan, rebuilding the groups and sorting
 * each one by modification time in the current direction. init flips that direction, and upload
 * deletes the given files and rescans. clear re-adds the same four list objects, so a caller's
 * reference to groupedFiles stays current across rescans.
 */
package com.quaralia.app.settings;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.UploadModel;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.core.util.task.TaskRunnable;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FileBrowserPresenter implements UploadModel {

    private String title;

    private Context context;

    /**
     * Groups come in a fixed order: index 0 documents, 1 media, 2 archives, 3 others. The list is
     * empty until clear runs.
     */
    private List<List<File>> groupedFiles = new ArrayList<>();

    private List<File> documents = new ArrayList<>();

    private List<File> media = new ArrayList<>();

    private List<File> archives = new ArrayList<>();

    private List<File> others = new ArrayList<>();

    private boolean selectMode;

    /**
     * Sort direction by lastModified, where true puts the oldest file first. canUpload also
     * reports this flag.
     */
    private boolean ascending = true;

    /**
     * A null array here scans nothing, so every group comes back empty.
     */
    private String[] rootPaths;

    private List<String> wordTypes;

    private List<String> mediaTypes;

    private List<String> zipTypes;

    private BackgroundTask backgroundTask;

    public FileBrowserPresenter(Activity activity) {
        context = activity;
        selectMode = activity.getIntent().getBooleanExtra("isSelect", false);
        title = activity.getIntent().getStringExtra("title");
        initRootPaths(activity.getIntent().getStringExtra("path"));
        // Entries are compared with the extension as scanDirectory builds it: lower case, with its
        // leading dot.
        wordTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        zipTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));
        backgroundTask = new BackgroundTask();
    }

    private void initRootPaths(String root) {
        if (!TextUtils.isEmpty(root)) {
            // A non-empty path extra becomes the only root, and the plugin is not asked.
            rootPaths = new String[]{root};
        } else {
            final String defaultRoot = AppInfo.getStoragePath();
            // With the ccim plugin on, the default storage path is joined by the paths the plugin
            // returns. An "infolist" of ["x", "y"] gives roots [default, x, y]. A missing or
            // non-array list, or a failure, leaves only the default.
            if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> params = new HashMap<>();
                params.put("method", "getFileRootPath");
                // If clear runs before this callback has set rootPaths, scanPaths receives null
                // and finds no files.
                PluginManager.getInstance().invoke(this.context, "ccim.provider.localOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data != null && data.get("infolist") instanceof JsonArray) {
                            JsonArray filePathArray = data.get("infolist").getAsJsonArray();
                            rootPaths = new String[filePathArray.size() + 1];
                            rootPaths[0] = defaultRoot;
                            for (int i = 0; i < filePathArray.size(); i++) {
                                rootPaths[i + 1] = filePathArray.get(i).getAsString();
                            }
                        } else {
                            rootPaths = new String[]{defaultRoot};
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        rootPaths = new String[]{defaultRoot};
                    }
                });

            } else {
                rootPaths = new String[]{defaultRoot};
            }
        }
    }

    /**
     * Files are appended to the shared group lists, which only clear empties, so a scan must
     * follow a reset of those lists.
     */
    private void scanDirectory(String targetPath) {
        File targetDirectory = new File(targetPath);

        // A missing path adds nothing, and neither does one whose listing fails, since listFiles
        // then returns null.
        if (targetDirectory.exists()) {
            File[] files = targetDirectory.listFiles();
            if (files == null) {
                return;
            }

            for (File file : files) {
                // Names are lower-cased before matching, so "Report.PDF" is classed by ".pdf". A
                // name with no dot gets extension "" and lands in others unless "" appears in a
                // type list.
                String uName = file.getName().toLowerCase();
                if (file.isFile()) {
                    // Files ending in ".temp" are left out of every group.
                    if (!uName.endsWith(".temp")) {
                        String fileType;
                        int typeIndex;
                        typeIndex = uName.lastIndexOf(".");

                        if (typeIndex > -1) {
                            fileType = uName.substring(typeIndex, uName.length());
                        } else {
                            fileType = "";
                        }
                        // The first list holding the extension wins, checked in the order
                        // documents, media, archives.
                        if (wordTypes.contains(fileType)) {
                            documents.add(file);
                        } else if (mediaTypes.contains(fileType)) {
                            media.add(file);
                        } else if (zipTypes.contains(fileType)) {
                            archives.add(file);
                        } else {
                            others.add(file);
                        }
                    }

                } else if (file.isDirectory()) {
                    // A directory whose absolute path contains ".thumnail" is skipped along with
                    // everything below it. Other subdirectories are scanned recursively into the
                    // same lists.
                    if (!file.getAbsolutePath().contains(".thumnail")) {
                        scanDirectory(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void scanPaths(final String[] rootPaths) {

        if (rootPaths != null) {
            for (String path : rootPaths) {
                scanDirectory(path);
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void init() {
        // Flips the direction and reverses each group in place, which applies the new direction
        // without rescanning; oldest-first lists become newest-first.
        ascending = !ascending;
        for (int i = 0; i < groupedFiles.size(); i++) {
            Collections.reverse(groupedFiles.get(i));
        }
    }

    @Override
    public boolean isMultiple() {
        return selectMode;
    }

    @Override
    public List<List<File>> getFileGroups() {
        return groupedFiles;
    }

    @Override
    public String[] getFileTypes() {
        return rootPaths;
    }

    @Override
    public void upload(final List<File> files, final ResponseCallback callback) {
        // The deletion and rescan are handed to backgroundTask. callback is called without a null
        // check and is told only of success. File.delete results are ignored, so a file that fails
        // to delete simply shows up again after the rescan.
        backgroundTask.execute(new Callable() {
            @Override
            public Object call() throws Exception {
                for (File file : files) {
                    file.delete();
                }
                FileBrowserPresenter.this.clear();
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
        backgroundTask.task = new TaskRunnable() {
            @Override
            public Object run() {
                for (File file : files) {
                    file.delete();
                }
                FileBrowserPresenter.this.clear();
                return null;
            }
        };
    }

    @Override
    public boolean canUpload() {
        return ascending;
    }

    @Override
    public void clear() {
        // Every list is emptied first because scanDirectory only appends.
        groupedFiles.clear();
        documents.clear();
        media.clear();
        archives.clear();
        others.clear();
        scanPaths(rootPaths);
        // Re-adding the same four list objects keeps their group indices fixed.
        groupedFiles.add(documents);
        groupedFiles.add(media);
        groupedFiles.add(archives);
        groupedFiles.add(others);

        for (List<File> fileList : groupedFiles) {
            // The comparator reads ascending when the sort runs, so the direction in force at the
            // time of clear decides the order.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {
                    if (ascending) {
                        return Long.compare(left.lastModified(), right.lastModified());
                    } else {
                        return Long.compare(right.lastModified(), left.lastModified());
                    }
                }
            });
        }
    }
}
