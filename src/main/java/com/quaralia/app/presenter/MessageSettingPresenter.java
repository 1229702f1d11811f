/*
 * Loads the list of message types the user can receive and submits per-item enable changes. hide
 * shows loading and refreshes the model; 200 ms after a success, it hides loading and hands the
 * model's items to the ItemsCallback. show cancels that pending step and drops the view and
 * fragment references. setState reads the item's isenable flag, submits a change through the
 * model, and re-sends the items to the view if the submission fails.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.ItemsCallback;
import com.quaralia.app.contract.OrderSource;
import com.quaralia.app.contract.VisibilityControl;
import com.quaralia.app.settings.MessageSettingModelImpl;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 接收消息设置界面的Presenter
 */

public class MessageSettingPresenter implements VisibilityControl {

    private ItemsCallback view;
    private PageControl fragment;
    private OrderSource model;
    private Handler handler;

    public MessageSettingPresenter(ItemsCallback view, PageControl fragment) {
        this.view = view;
        this.fragment = fragment;
        this.model = new MessageSettingModelImpl(fragment.getContext());
    }

    @Override
    public void show() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void hide() {
        if (fragment != null) {
            fragment.showLoading();
        }
        if (handler == null) {
            handler = new Handler();
        }
        model.refresh(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null handler means show() has already cleared state, so the delayed update is
                // skipped.
                if (handler == null) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null && view != null) {
                            fragment.hideLoading();
                            view.onItemsLoaded(model.getItems());
                        }
                    }
                }, 200);
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                if (fragment != null) {
                    fragment.hideLoading();
                    fragment.toast(msg);
                }
            }
        });
    }

    @Override
    public void setState(Boolean flag, final int position) {
        // position must index an item already loaded by hide().
        Map<String, Object> item = (Map<String, Object>) model.getItems().get(position);
        // An item counts as enabled only when isenable is present and parses to 1; a missing key
        // means disabled.
        Boolean isEnabled = item.containsKey("isenable") && ConfigUtil.parseInt(item.get("isenable")) == 1;
        // A request is sent only when the item's current state equals flag; otherwise nothing
        // happens.
        if (isEnabled == flag) {
            if (fragment != null) {
                fragment.showLoading();
                model.submitOrder(flag, position, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (fragment != null) {
                            fragment.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                        if (fragment != null && view != null) {
                            fragment.hideLoading();
                            // Re-sends the model's items so the view redraws from them after a
                            // failure.
                            view.onItemsLoaded(model.getItems());
                        }
                    }
                });
            }
        }
    }

}
