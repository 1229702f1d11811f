package com.quaralia.ui.component.filechoose.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.component.filechoose.callback.FileSelectCallback;
import com.quaralia.ui.component.filechoose.model.SelectedFiles;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file chooser's shared selection: the pages add and remove files, the host activity hears of
 * each change through its callback and returns the chosen paths with finishChoose.
 */
public class FileSelectManager {
    private static FileSelectManager instance;

    private final SelectedFiles selected = new SelectedFiles();
    private FileSelectCallback callback;
    // 1 keeps several files, any other value keeps one
    private int multi;
    private boolean fromEjs;

    public static synchronized FileSelectManager getInstance() {
        if (instance == null) {
            instance = new FileSelectManager();
        }
        return instance;
    }

    /**
     * A new chooser starts with an empty selection.
     */
    public void setCallback(FileSelectCallback callback) {
        this.callback = callback;
        selected.clear();
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    public int getSelectType() {
        return multi;
    }

    public void setFromEjs(boolean fromEjs) {
        this.fromEjs = fromEjs;
    }

    public boolean isSelected(File file) {
        return selected.containsFile(file);
    }

    public void addFile(File file) {
        if (!selected.containsFile(file)) {
            selected.addFile(file);
        }
    }

    public void removeFile(File file) {
        selected.removeFile(file);
    }

    public void clear() {
        selected.clear();
    }

    public List<File> getSelectedFiles() {
        return selected.getFiles();
    }

    public ArrayList<String> getImagePaths() {
        return selected.getImagePaths();
    }

    /**
     * Drops files deleted meanwhile and tells the callback the count, the summed size and whether
     * any image can be previewed.
     */
    public void refresh() {
        for (File file : new ArrayList<>(selected.getFiles())) {
            if (!file.exists()) {
                selected.removeFile(file);
            }
        }
        if (callback != null) {
            callback.onItemSelected(selected.getFiles().size(),
                    FileUtil.formatFileSize(selected.getTotalSize()), !selected.getImagePaths().isEmpty());
        }
    }

    /**
     * Returns the paths as "resultData": one path, or a JSON array of paths when several are kept.
     * For a web page (fromEjs) the files also go as the intent's data / clip data, which the web
     * controller reads.
     */
    public void finishChoose(Activity activity) {
        List<File> files = selected.getFiles();
        Intent intent = new Intent();
        if (files.size() == 1) {
            intent.putExtra("resultData", files.get(0).getAbsolutePath());
        } else {
            JSONArray paths = new JSONArray();
            for (File file : files) {
                paths.put(file.getAbsolutePath());
            }
            intent.putExtra("resultData", paths.toString().replace("\\/", "/"));
        }
        if (fromEjs && !files.isEmpty()) {
            intent.setData(Uri.fromFile(files.get(0)));
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files.get(0)));
            for (int i = 1; i < files.size(); i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files.get(i))));
            }
            intent.setClipData(clip);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        selected.clear();
        callback = null;
        activity.finish();
    }
}
