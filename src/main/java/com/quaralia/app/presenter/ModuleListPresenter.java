/*
 * Runs a module list with a searchable count. start clears the view's message and, when the
 * intent-built source reports tag -1, shows its modules. Each showMessage call raises requestId
 * and passes it to source.fetchCount; a callback acts only if the id it gets back still equals
 * requestId, so only the newest search updates the page. init nulls the view and page control, and
 * every callback bails out once they are gone.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.contract.ModuleListView;
import com.quaralia.app.contract.ModuleSource;
import com.quaralia.app.contract.ToastView;
import com.quaralia.app.settings.ModuleSourceImpl;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

public class ModuleListPresenter implements ToastView {
    private PageControl pageControl;
    private ModuleListView listView;
    private ModuleSource source;
    /**
     * Search counter. It starts at 0, so the first search carries id 1.
     */
    private int requestId = 0;

    public ModuleListPresenter(PageControl pageControl, ModuleListView modulesView) {
        this.pageControl = pageControl;
        this.listView = modulesView;
        // The source reads its data from the intent that started the activity.
        source = new ModuleSourceImpl(pageControl.getActivity().getIntent());
    }

    @Override
    public void init() {
        if (listView != null) {
            listView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void start() {
        if (listView != null) {
            // The argument is null here, and only the view's handling of it is involved, not this
            // presenter's showMessage.
            listView.showMessage(null);
        }
        if (source.getTag() == -1) {
            if (listView != null) {
                listView.showModules(source.getModules());
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Example: searches with ids 1 and 2 overlap. If the answer for 1 arrives after 2 was
        // sent, 1 != 2 and it is dropped. pageControl is used directly here, so this must not run
        // after init.
        requestId++;
        source.fetchCount(pageControl.getContext(), message, new ResponseCallback<Integer>() {
            @Override
            public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject exts) {
                // On failure the echoed request id arrives as errCode, so a failure from a
                // superseded search is ignored like a stale success.
                if (pageControl == null || requestId != errCode) {
                    return;
                }
                if (pageControl.getActivity() == null || pageControl.getActivity().isFinishing()) {
                    return;
                }
                pageControl.toast(errDesc);
                // The empty-result status is shown only if no items remain from earlier, so a
                // failed search keeps a previous list on screen.
                if (source.getItems().isEmpty()) {
                    pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.search_no_result));
                }
            }

            @Override
            public void onSuccess(Integer id) {
                if (listView == null || pageControl == null || requestId != id || pageControl.getActivity() == null || pageControl.getActivity().isFinishing()) {
                    return;
                }
                if (source.getItems().isEmpty()) {
                    pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.search_no_result));
                } else {
                    pageControl.getNavigationView().hideStatus();
                    listView.showItems(source.getItems());
                }
            }
        }, requestId);
    }
}
