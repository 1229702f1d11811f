package com.quaralia.ui.component.filechoose.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.ui.component.filechoose.callback.FileScanCallback;
import com.quaralia.ui.component.filechoose.model.FileScanner;

/**
 * Drives FileChooseFragment: scans the storage by category off the main thread and switches the
 * category tabs.
 */
public class FilePagePresenter {
    private final FileScanner scanner;
    private final FileScanCallback view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentTab = 0;

    public FilePagePresenter(Context context, FileScanCallback view) {
        this.scanner = new FileScanner((Activity) context);
        this.view = view;
    }

    /**
     * The groups go to the view on the main thread once the scan is done.
     */
    public void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanner.load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onFilesScanned(scanner.getGroups(), currentTab);
                    }
                });
            }
        }).start();
    }

    /**
     * Tells the view the tab shown until now, the new tab and its file count.
     */
    public void switchTab(int index) {
        int count = index < scanner.getGroups().size() ? scanner.getGroups().get(index).size() : 0;
        view.onFileCount(currentTab, index, count);
        currentTab = index;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void notifySelectionChanged() {
        FileSelectManager.getInstance().refresh();
    }
}
