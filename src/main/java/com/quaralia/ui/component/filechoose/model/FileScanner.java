/*
 * Walks one or more storage roots recursively and sorts every file it finds into word, media, zip
 * and other groups by extension, alongside a list of all files. The constructor reads the optional
 * path extra, the sort order and the three extension arrays, then fixes the roots. load clears
 * every list, rescans the roots and sorts each group by modification time. The results are exposed
 * through getGroups. The plugin reply can replace rootPaths, so a load that runs after the reply
 * also scans the plugin's roots.
 */
package com.quaralia.ui.component.filechoose.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.R;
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

public class FileScanner {
    private String[] rootPaths;
    private Context context;
    //集合中区分
    private List<List<File>> groups = new ArrayList<>();
    private List<File> allFiles = new ArrayList<>();
    private List<File> wordFiles = new ArrayList<>();
    private List<File> mediaFiles = new ArrayList<>();//图片，音频，视频
    private List<File> zipFiles = new ArrayList<>();
    private List<File> otherFiles = new ArrayList<>();
    //是否升序排列
    private boolean ascending = true;

    private List<String> wordExtensions;
    private List<String> mediaExtensions;
    private List<String> zipExtensions;

    public FileScanner(Activity context) {

        this.context = context;
        context.getIntent().getBooleanExtra("isSelect", false);
        context.getIntent().getStringExtra("title");
        String path = context.getIntent().getStringExtra("path");

        String sortOrder = context.getResources().getString(R.string.file_sort);
        ascending = TextUtils.equals("0", sortOrder);

        initRootPaths(path);

        wordExtensions = Arrays.asList(context.getResources().getStringArray(R.array.file_type_word));
        mediaExtensions = Arrays.asList(context.getResources().getStringArray(R.array.file_type_media));
        zipExtensions = Arrays.asList(context.getResources().getStringArray(R.array.file_type_zip));
    }

    /**
     * A non-empty path extra becomes the only root. Otherwise the app storage path is always
     * scanned. External storage is added when the storage flag resource is "1" and access is
     * granted, and the ccim plugin, when enabled, may supply further roots.
     */
    private void initRootPaths(String root) {
        if (!TextUtils.isEmpty(root)) {
            this.rootPaths = new String[]{root};
        } else {
            // 获取内部存储存储路径
            String innerPath = AppInfo.getStoragePath();
            //获取外部存储存储路径
            boolean canExtend;
            if (TextUtils.equals("1", context.getString(R.string.filemanager_enable_storage))) {
                // When both the app's target SDK and the device are Android 13 or later, access is
                // judged by all-files access; otherwise it is judged by the runtime storage
                // permissions.
                if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    canExtend = Environment.isExternalStorageManager();
                } else {
                    canExtend = PermissionUtil.hasPermissions(context, PermissionUtil.STORAGE_PERMISSIONS);
                }
            } else {
                canExtend = false;
            }

            if (canExtend) {
                this.rootPaths = new String[]{innerPath, Environment.getExternalStorageDirectory().getPath()};
            } else {
                this.rootPaths = new String[]{innerPath};
            }

            if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> param = new HashMap<>();
                param.put("method", "getFileRootPath");
                // The reply rebuilds rootPaths rather than appending to it; a load that runs
                // before the reply arrives scans only the roots set above.
                PluginManager.getInstance().invoke(context, "ccim.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data != null && data.get("infolist") instanceof JsonArray) {
                            JsonArray infolist = data.get("infolist").getAsJsonArray();
                            // Example: two infolist entries with canExtend true give [inner,
                            // external, e0, e1]; with canExtend false they give [inner, e0, e1].
                            int start = 1;
                            if (canExtend) {
                                rootPaths = new String[infolist.size() + 2];
                                rootPaths[start] = Environment.getExternalStorageDirectory().getPath();
                                start = start + 1;
                            } else {
                                rootPaths = new String[infolist.size() + 1];
                            }
                            rootPaths[0] = innerPath;

                            for (int i = 0; i < infolist.size(); i++) {
                                rootPaths[i + start] = infolist.get(i).getAsString();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject data) {
                    }
                });
            }
        }
    }

    /**
     * 扫描文件夹及其所有子文件夹
     *
     * @param directory 要扫描的文件夹
     */
    private void scanDirectory(final String directory) {
        // Missing, nonexistent or unlistable folders are skipped silently, so a bad root yields no
        // files rather than an error.
        if (directory == null) {
            return;
        }
        File rootFolder = new File(directory);
        if (!rootFolder.exists()) {
            return;
        }
        File[] files = rootFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName().toLowerCase();
            // Names are lowercased first, so ".TEMP" files are skipped as well and extension
            // matching ignores case.
            if (file.isFile() && !fileName.endsWith(".temp")) {
                // The extension runs from the last dot, dot included: "Report.Final.DOCX" gives
                // ".docx", and "archive.tar.gz" gives ".gz".
                int startIndex = fileName.lastIndexOf(".");
                String extension = "";
                if (startIndex > -1) {
                    extension = fileName.substring(startIndex, fileName.length());
                }
                // The first matching group wins, and each file also goes into allFiles, so
                // allFiles holds every file from the four groups.
                if (wordExtensions.contains(extension)) {
                    wordFiles.add(file);
                } else if (mediaExtensions.contains(extension)) {
                    mediaFiles.add(file);
                } else if (zipExtensions.contains(extension)) {
                    zipFiles.add(file);
                } else {
                    otherFiles.add(file);
                }
                allFiles.add(file);
            } else if (file.isDirectory()) {
                // Folders whose absolute path contains ".thumnail" are not entered; every other
                // folder is recursed into, with no depth limit.
                if (!file.getAbsolutePath().contains(".thumnail")) {
                    scanDirectory(file.getAbsolutePath());
                }
            }
        }
    }

    private void scanRoots(final String[] roots) {
        if (roots == null) {
            return;
        }

        for (String root : roots) {
            if (root != null) {
                scanDirectory(root);
            }
        }
    }

    public List<List<File>> getGroups() {
        return groups;
    }

    /**
     * Scans synchronously on the calling thread.
     */
    public void load() {
        groups.clear();
        allFiles.clear();
        wordFiles.clear();
        mediaFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        // The groups are added after scanning and are the same list instances that were cleared,
        // so lists obtained earlier from getGroups see the new contents.
        scanRoots(rootPaths);

        groups.add(allFiles);
        groups.add(wordFiles);
        groups.add(mediaFiles);
        groups.add(zipFiles);
        groups.add(otherFiles);

        for (List<File> files : groups) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long left, right;

                    if (ascending) {
                        left = lhs.lastModified();
                        right = rhs.lastModified();
                    } else {
                        left = rhs.lastModified();
                        right = lhs.lastModified();
                    }

                    // The long difference is reduced to its sign instead of being cast to int, a
                    // cast that could overflow and flip the order for timestamps far apart.
                    // Example: lhs 1000 and rhs 4000 in ascending order give -3000, so the result
                    // is -1 and lhs comes first.
                    long value = left - right;
                    if (value == 0) {
                        return 0;
                    }

                    return (value > 0) ? 1 : -1;
                }
            });
        }

    }
}
