/*
 * Drives a contact list fragment in one of three modes read from the fragment's "type" argument: 0
 * starts at the top-level unit, 1 at the current user's unit, 2 shows recently viewed contacts.
 * The model's selected items act as the path of opened units. start() seeds it, showItem and
 * onLoad request the children of its last entry, and the model reports back through this object's
 * onSuccess and onFailure. Those callbacks pick empty status or content for the mode. References
 * are cleared by init(), after which the callbacks skip the view and status updates.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.FormSubmitter;
import com.quaralia.app.contract.ItemView;
import com.quaralia.app.contract.SearchResultView;
import com.quaralia.app.settings.ContactRepository;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人列表
 *
 */
public class OrgListPresenter implements ItemView, ResponseCallback {
    private SearchResultView view;
    /**
     * 数据模型
     */
    public FormSubmitter model;
    /**
     * 初始部门参数
     */
    Map<String, String> queryParams = new HashMap<>();

    private PageControl control;
    private int listType;

    public OrgListPresenter(PageControl control, SearchResultView view) {
        this.control = control;
        this.view = view;
        model = new ContactRepository(control.getContext().getApplicationContext());
        // A missing "type" argument defaults to 0, the top-level unit list.
        listType = control.getFragment().getArguments().getInt("type", 0);
    }

    @Override
    public void start() {
        queryParams.clear();
        if (listType == 0) {
            // The top level is requested with an empty unit id and a localized name for display.
            queryParams.put("ouguid", "");
            queryParams.put("ouname", control.getContext().getString(R.string.org_topou));
        } else if (listType == 1) {
            queryParams.put("ouguid", AppConfig.getInstance().getUserInfo().optString("ouguid"));
            queryParams.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
        }
        addQueryParams();
    }

    public void addQueryParams() {
        // The same map instance is added to the path, so later changes to queryParams also show in
        // the path.
        model.getSelectedItems().add(queryParams);
    }

    @Override
    public void showItem(Map<String, String> item) {
        if (item == null) {
            return;
        }
        // Opening a unit posts it with mode 1; the result arrives in onSuccess or onFailure.
        model.postJson(1, item, this);
    }

    @Override
    public void init() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void onSuccess(Object data) {
        // A response arriving while the page is finishing is dropped.
        if (control != null && control.getActivity().isFinishing()) {
            return;
        }
        if (view != null) {
            if (showEmptyOrContent()) {
                if (listType == 0 || listType == 1) {
                    // 追加
                    view.showSplitResults(model.getSelectedItems(), model.getItems());
                } else if (listType == 2) {
                    // 显示最近访问
                    view.showList(model.getItems());
                }
            } else {
                // With no children, modes 0 and 1 still show the updated path so the user sees
                // which unit was opened.
                if (listType == 0 || listType == 1) {
                    view.showAppended(model.getSelectedItems());
                }
            }
            view.stopRefreshing();
        }
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
        if (control != null) {
            if (view != null) {
                view.stopRefreshing();
                showEmptyOrContent();
                control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext()
                        .getString(R.string.toast_data_get_error) : errorMsg);
            }
        }
    }

    /**
     * 显示空面板或列表
     *
     * @return 返回true 表示有数据 不为空
     */
    private boolean showEmptyOrContent() {
        if (control != null) {
            // 1、通讯录没有子项。2、最近访问没有子项
            if ( (listType == 0 || listType == 1) && model.getItems().isEmpty()) {
                control.getNavigationView()
                        .showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_user_empty));
                return false;
            } else if (listType == 2 && model.getItems().isEmpty()) {
                control.getNavigationView()
                        .showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_recent_empty));
                return false;
            }
            control.getNavigationView().hideStatus();
        }
        return true;
    }

    @Override
    public void onLoad() {
        if (listType == 2) {
            model.fetch(this);
        } else {
            Map<String, String> item = null;
            if (!model.getSelectedItems().isEmpty()) {
                // Refreshing reloads the last unit on the path; an empty path posts a null item.
                item = model.getSelectedItems().get(model.getSelectedItems().size() - 1);
            }
            model.postJson(1, item, this);
        }
    }

    @Override
    public void onRetry() {
        // Only the recent list has a retry; the other modes ignore it.
        if (listType == 2) {
            model.fetch(this);
        }
    }

    @Override
    public void selectPosition(final int position) {
        if (control != null) {
            AlertDialogHelper.showListDialog(control.getContext(), "", true, new String[]{control.getContext()
                            .getString(R.string.delete), control.getContext().getString(R.string.contact_show_detail)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice 0 deletes the item at this position through the model and
                            // reports back here; choice 1 opens its detail page by user id.
                            if (which == 0) {
                                model.submit(position, OrgListPresenter.this);
                            } else if (which == 1) {
                                ContactDetailActivity.go(control.getContext(),
                                        model.getItems().get(position).get("userguid"));
                            }
                        }
                    });
        }
    }
}
