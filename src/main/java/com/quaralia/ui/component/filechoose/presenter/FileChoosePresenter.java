package com.quaralia.ui.component.filechoose.presenter;

import com.quaralia.ui.component.filechoose.callback.FileListView;
import com.quaralia.ui.component.filechoose.model.DirectoryNavigator;

import java.io.File;

/**
 * Drives FileChooseFragment2: browses the folders of the phone storage one level at a time.
 */
public class FileChoosePresenter {
    private final FileListView view;
    private final DirectoryNavigator navigator = new DirectoryNavigator();

    public FileChoosePresenter(FileListView view) {
        this.view = view;
    }

    public void start() {
        navigator.loadRoot();
        show();
        if (navigator.getFiles().isEmpty()) {
            view.showEmpty();
        }
    }

    /**
     * A folder row enters that folder; file rows are toggled by the adapter itself.
     */
    public void openItem(int position) {
        if (position < 0 || position >= navigator.getFiles().size()) {
            return;
        }
        File file = navigator.getFiles().get(position);
        if (file.isDirectory()) {
            navigator.enter(file.getAbsolutePath());
            show();
        }
    }

    /**
     * Goes one folder up; at the root nothing changes.
     */
    public void goBack() {
        if (navigator.getPathStack().isEmpty()) {
            return;
        }
        navigator.goUp();
        show();
    }

    public void onSelectionChanged() {
        FileSelectManager.getInstance().refresh();
    }

    public void refresh() {
        show();
    }

    // The back button shows while below the root.
    private void show() {
        view.showFiles(navigator.getFiles(), !navigator.getPathStack().isEmpty());
    }
}
