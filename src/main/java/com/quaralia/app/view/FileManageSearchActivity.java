/*
 * Searches the files under one or more folders by name and lists the matches, newest first by
 * default. A keyword search starts a background scan that walks each folder recursively. The scan
 * collects every file into allFiles and the name matches into scanResults, then sorts the matches
 * by modification time, and the success callback moves them into searchResults, the list the
 * adapter shows. Tapping a result either returns its path to the caller in select mode or opens
 * the file. A long press offers open, send and delete. Launch options arrive as intent extras read
 * in onCreate.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class FileManageSearchActivity extends CommonSearchActivity implements OnItemLongClickListener, OnItemClickListener {
    /**
     * Created on the first reload and reused for later ones.
     */
    private BackgroundTask loadTask;
    private FileListAdapter fileAdapter;
    private boolean selectMode = false;
    private boolean sortDescending = true;
    /**
     * Root folders to scan; falls back to the app storage path when the intent carries none.
     */
    private String[] searchPaths;
    /**
     * Shared with the adapter by reference, so it is only changed in place and never reassigned.
     */
    private List<File> searchResults = new ArrayList<>();
    /**
     * Every file found by the last scan, matching or not; used to detect name clashes in the same
     * folder.
     */
    private List<File> allFiles = new ArrayList<>();
    private List<File> scanResults = new ArrayList<>();

    /**
     * Starts the search screen for a result. select makes a tap return the file path instead of
     * opening it, path lists the folders to scan, isDesc puts the newest files first, and code is
     * the request code the result comes back with. The extra keys must match those read in
     * onCreate.
     */
    public static void go(Activity activity, boolean select, String[] path, boolean isDesc, boolean isshow, int code) {
        Intent intent = createIntent("downloadfile", isshow);
        intent.setClass(activity, FileManageSearchActivity.class);
        intent.putExtra("isSelect", select);
        intent.putExtra("path", path);
        intent.putExtra("isDesc", isDesc);
        activity.startActivityForResult(intent, code);
    }

    private void loadFiles() {
        // Nothing is cleared here. Callers must empty scanResults and allFiles before a reload, or
        // results from earlier scans pile up.
        for (String p : searchPaths) {
            scanDirectory(new File(p));
        }
    }

    /**
     * Directories and any entry ending in .temp go to the recursive call instead of being
     * collected. For a .temp file, listFiles returns null, so the file is simply dropped. Example:
     * "Report.TEMP" lowercases to "report.temp" and is skipped.
     */
    private void scanDirectory(File parent) {
        if (parent.exists()) {
            File[] files = parent.listFiles();
            // listFiles returns null for unreadable folders and for non-directories, which ends
            // this branch.
            if (files == null) return;
            for (File file : files) {
                String fileName = file.getName().toLowerCase();
                if (!file.isFile() || fileName.endsWith(".temp")) {
                    // Folders whose path contains ".thumnail" are not descended into.
                    if (!file.getAbsolutePath().contains(".thumnail")) {
                        scanDirectory(new File(file.getAbsolutePath()));
                    }
                    continue;
                }
                allFiles.add(file);
                // The lowercased file name is tested against keyword as given.
                if (fileName.contains(keyword)) {
                    scanResults.add(file);
                }
            }
        }
    }

    // Appends an "(n)" suffix until no known file in the same folder has the name
    private String uniqueFileName(String path, String fileName, String extension) {
        // Each clash in a pass changes fileName, and any change starts another pass with the
        // counter back at 1. The method returns only after a pass with no clash. Example in a
        // folder holding a.txt and a(1).txt: "a" clashes with a.txt and becomes "a(1)". That
        // clashes with a(1).txt, whose suffix equals "(1)", so it becomes "a(2)". The next pass
        // finds no clash and returns "a(2).txt".
        boolean isReName = false;
        int maxIndexLength = 1;
        for (File f : allFiles) {
            if (TextUtils.equals(path, f.getParent()) && TextUtils.equals(fileName + extension, f.getName())) {
                if (!fileName.contains("(") || !fileName.contains(")")) {
                    fileName = fileName + "(" + maxIndexLength + ")";
                } else if (!TextUtils.equals("(" + maxIndexLength + ")", fileName.substring(fileName.lastIndexOf("("), fileName.length()))) {
                    fileName = fileName + "(" + maxIndexLength + ")";
                } else {
                    maxIndexLength++;
                    fileName = fileName.substring(0, fileName.lastIndexOf("(")) + "(" + maxIndexLength + ")";
                }
                isReName = true;
            }
        }
        if (isReName) {
            return uniqueFileName(path, fileName, extension);
        }
        return fileName + extension;
    }

    private void reloadFileList() {
        if (loadTask == null) {
            loadTask = new BackgroundTask();
        }
        loadTask.execute(new Callable() {
            @Override // java.util.concurrent.Callable
            public Object call() {
                // Runs on the background task and fills scanResults and allFiles. onSuccess copies
                // scanResults into the adapter's list on the main thread and notifies it.
                FileManageSearchActivity.this.loadFiles();
                // Sorts by lastModified. With sortDescending set, times 200 and 100 put the 200
                // file first; otherwise the order is reversed.
                Collections.sort(FileManageSearchActivity.this.scanResults, new Comparator<File>() {
                    @Override // java.util.Comparator
                    public int compare(File o1, File o2) {
                        return sortDescending ? Long.compare(o2.lastModified(), o1.lastModified()) : Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
                return null;
            }
        }, new TaskCallback() {
            @Override // com.quaralia.core.util.callback.TaskCallback
            public void onSuccess(Object object) {
                FileManageSearchActivity.this.searchResults.clear();
                FileManageSearchActivity.this.searchResults.addAll(FileManageSearchActivity.this.scanResults);
                FileManageSearchActivity.this.fileAdapter.notifyDataSetChanged();
                // An empty result shows the no-result status page with the empty-folder image;
                // otherwise the status page is hidden.
                if (FileManageSearchActivity.this.searchResults.isEmpty()) {
                    FileManageSearchActivity.this.pageControl.getNavigationView().showStatus(R.mipmap.img_file_none_bg, FileManageSearchActivity.this.getString(R.string.search_no_result));
                } else {
                    FileManageSearchActivity.this.pageControl.getNavigationView().hideStatus();
                }
            }

            @Override // com.quaralia.core.util.callback.TaskCallback
            public void onFailed(Throwable throwable) {
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, final int position) {
        // Saves the current keyword to the search history before acting on the tap.
        searchRecordView.save(keyword);
        if (selectMode) {
            Intent data = new Intent();
            // In select mode the absolute path goes back under resultData with RESULT_OK, and the
            // screen closes.
            data.putExtra("resultData", searchResults.get(position).getAbsolutePath());
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        FileUtil.openFile(pageControl.getActivity(), searchResults.get(position));
    }

    @Override
    public void onItemLongClick(final RecyclerView.Adapter adapter, View view, final int position) {
        // The list items map to which values in order: 0 open, 1 send, 2 delete.
        AlertDialogHelper.showListDialog(pageControl.getContext(), "", true, new String[]{getString(R.string.myfile_open), getString(R.string.send), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                searchRecordView.save(keyword);
                if (which == 0) {
                    FileUtil.openFile(pageControl.getActivity(), searchResults.get(position));
                } else if (which == 1) {
                    FileUtil.sendFile(pageControl.getContext(), searchResults.get(position));
                } else if (which == 2) {
                    // After a successful delete the entry leaves searchResults only, and allFiles
                    // and scanResults keep it until the next scan. A failed delete leaves the list
                    // unchanged and shows a toast.
                    if (searchResults.get(position).delete()) {
                        searchResults.remove(position);
                        adapter.notifyDataSetChanged();
                        if (searchResults.isEmpty()) {
                            pageControl.getNavigationView().showStatus(R.mipmap.img_file_none_bg, getString(R.string.search_no_result));
                        }
                    } else {
                        FileManageSearchActivity.this.toast(FileManageSearchActivity.this.getString(R.string.myfile_delete_fail));
                    }
                } else if (which == 3) {
                    final String originName = searchResults.get(position).getName();
                    final AlertDialog dialog_rename = new AlertDialog.Builder(getContext(), R.style.epoint_dialog).create();
                    View view = View.inflate(getContext(), R.layout.frm_edit_dialog, null);
                    dialog_rename.setView(view, 0, 0, 0, 0);
                    final EditText renameEt = (EditText) view.findViewById(R.id.im_dialog_et);
                    renameEt.setHint(getString(R.string.myfile_input_name));
                    renameEt.setInputType(InputType.TYPE_CLASS_TEXT);
                    String fileNameNoPostfix = originName.substring(0, originName.lastIndexOf("."));
                    renameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                    renameEt.setText(fileNameNoPostfix);
                    renameEt.setSelection(fileNameNoPostfix.length());
                    TextView tvMisstle = (TextView) view.findViewById(R.id.tv_title);
                    tvMisstle.setText(getString(R.string.myfile_rename));
                    TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
                    tvMessage.setVisibility(View.GONE);
                    Button btnOk = (Button) view.findViewById(R.id.btn_positive);
                    final Button cancel = (Button) view.findViewById(R.id.btn_negative);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v) {
                            String newName = renameEt.getText().toString();
                            if (TextUtils.isEmpty(newName)) {
                                FileManageSearchActivity.this.toast(FileManageSearchActivity.this.getString(R.string.myfile_name_no_null));
                                return;
                            }
                            // The new name keeps the original extension: renaming plan.docx to
                            // draft asks for draft.docx, made unique within the same folder.
                            String uniqueName = uniqueFileName(searchResults.get(position).getParent(), newName, originName.substring(originName.lastIndexOf("."), originName.length()));
                            File renamedFile = new File(searchResults.get(position).getParent(), uniqueName);
                            if (searchResults.get(position).renameTo(renamedFile)) {
                                allFiles.clear();
                                scanResults.clear();
                                reloadFileList();
                                // This notify runs before the background reload finishes; the
                                // reload's success callback notifies again once the new list is in
                                // place.
                                adapter.notifyDataSetChanged();
                            } else {
                                FileManageSearchActivity.this.toast(FileManageSearchActivity.this.getString(R.string.myfile_rename_fail));
                            }
                            dialog_rename.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v) {
                            dialog_rename.dismiss();
                        }
                    });
                    dialog_rename.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to the normal, non-select mode and to newest-first order.
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        searchPaths = getIntent().getStringArrayExtra("path");
        sortDescending = getIntent().getBooleanExtra("isDesc", true);
        if (searchPaths == null) {
            searchPaths = new String[]{AppInfo.getStoragePath()};
        }
        // The adapter gets searchResults itself, which is why the load callback refills that list
        // in place.
        fileAdapter = new FileListAdapter(this, null, searchResults);
        fileAdapter.setOnItemClickListener(this);
        fileAdapter.setOnItemLongClickListener(this);
        rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResult.setAdapter(fileAdapter);
    }

    @Override
    public void onNbSearch(String key) {
        super.onNbSearch(key);
        scanResults.clear();
        allFiles.clear();
        // Every new keyword triggers a full rescan of all search paths rather than filtering the
        // earlier results.
        reloadFileList();
    }
}
