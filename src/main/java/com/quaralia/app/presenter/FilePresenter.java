package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.contract.FileView;
import com.quaralia.app.contract.UploadModel;
import com.quaralia.app.contract.UploadView;
import com.quaralia.app.settings.FileBrowserPresenter;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My files presenter: scans the files through the FileBrowserPresenter model into four type
 * tabs, switches tabs and order, opens, sends, deletes or (in select mode) returns a file.
 */
public class FilePresenter implements FileView {

    /** Request code of the file search page; its result comes back through showName. */
    public static final int REQUEST_SEARCH = 1;

    private PageControl control;
    private UploadView view;
    private UploadModel model;
    private BackgroundTask backgroundTask = new BackgroundTask();
    private int currentType;

    public FilePresenter(PageControl control, UploadView view) {
        this.control = control;
        this.view = view;
        model = new FileBrowserPresenter(control.getActivity());
    }

    @Override
    public void start() {
        view.showToast(model.getTitle());
        close();
    }

    /**
     * Rescans in the background, then shows the groups.
     */
    @Override
    public void close() {
        if (control == null) {
            return;
        }
        control.showLoading();
        backgroundTask.execute(new Callable<Object>() {
            @Override
            public Object call() {
                model.clear();
                return null;
            }
        }, new TaskCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (control != null) {
                    control.hideLoading();
                    view.showFileGroups(model.getFileGroups(), currentType);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(e.getMessage());
                }
            }
        });
    }

    /**
     * Order toggle: reverses every group.
     */
    @Override
    public void init() {
        model.init();
        view.showFileGroups(model.getFileGroups(), currentType);
    }

    /**
     * Switches to tab type.
     */
    @Override
    public void setMaxCount(int type) {
        int old = currentType;
        currentType = type;
        view.updateProgress(old, type, model.getFileGroups().get(type).size());
    }

    /**
     * Tap on a file: in select mode it is the result, otherwise it is opened.
     */
    @Override
    public void setPosition(int position) {
        File file = model.getFileGroups().get(currentType).get(position);
        if (model.isMultiple()) {
            showName(file.getAbsolutePath());
        } else {
            FileUtil.openFile(control.getActivity(), file);
        }
    }

    /**
     * Long press on a file: open, send or delete it.
     */
    @Override
    public void setCount(int position) {
        final File file = model.getFileGroups().get(currentType).get(position);
        ActionSheet sheet = new ActionSheet(control.getActivity());
        sheet.setTitle(file.getName());
        sheet.addItems(control.getContext().getString(R.string.myfile_open), control.getContext().getString(R.string.myfile_send),
                control.getContext().getString(R.string.myfile_delete));
        sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int which, View itemView) {
                if (which == 0) {
                    FileUtil.openFile(control.getActivity(), file);
                } else if (which == 1) {
                    FileUtil.sendFile(control.getContext(), file);
                } else if (which == 2) {
                    showFiles(Collections.singletonList(file));
                }
            }
        });
        sheet.show();
    }

    /**
     * Deletes the files after the user confirms, then leaves edit mode and shows the rescan.
     */
    @Override
    public void showFiles(final List<File> files) {
        AlertDialogHelper.showConfirmDialog(control.getContext(), null, control.getContext().getString(R.string.myfile_delete_confirm, files.size() + ""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        model.upload(files, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                if (control != null) {
                                    view.clear();
                                    view.showFileGroups(model.getFileGroups(), currentType);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                                if (control != null) {
                                    control.toast(errorMsg);
                                }
                            }
                        });
                    }
                }, null);
    }

    /**
     * Select-all toggle of the current tab.
     */
    @Override
    public void setReadOnly(boolean selectAll) {
        view.onUploadFinished(selectAll, currentType);
    }

    /**
     * A chosen file path: returned to the caller in select mode.
     */
    @Override
    public void showName(String path) {
        if (model.isMultiple()) {
            Activity activity = control.getActivity();
            Intent data = new Intent();
            data.putExtra("resultData", path);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Search icon: opens the file search over the same roots, for a result in select mode.
     */
    @Override
    public void setSelectable(boolean selectable) {
        FileManageSearchActivity.go(control.getActivity(), model.isMultiple(), model.getFileTypes(), !model.canUpload(), false, REQUEST_SEARCH);
    }
}
