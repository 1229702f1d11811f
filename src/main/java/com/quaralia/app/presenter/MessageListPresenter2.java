/*
 * Presents one message category as a paged list, loading pages through a MessageListModelImpl
 * built from the fragment's arguments and pushing the results to the PageResultView. start runs
 * initList, which sets the type id and the title and then loads a page through onRetry and
 * showSuccess; each load ends in updateView. A tap on an item goes to showProgress, which opens a
 * native screen or a web page from the item's pushinfo, and a long press goes to setIndex, which
 * offers deletion. init drops the view and fragment references, after which callbacks that check
 * them do nothing.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.FilterableListModel;
import com.quaralia.app.contract.PageResultView;
import com.quaralia.app.contract.TabView;
import com.quaralia.app.settings.MessageListModelImpl;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页面的Presenter
 */

public class MessageListPresenter2 implements TabView {

    protected String typeId;
    protected String typeName;
    protected PageResultView view;
    protected FilterableListModel dataSource;
    protected PageControl fragment;
    /**
     * Guards showSuccess so that only one page request is in flight; both callbacks clear it.
     */
    protected Boolean loading = false;

    public MessageListPresenter2(PageControl fragment, PageResultView view) {
        this.fragment = fragment;
        this.view = view;
        // The fragment must carry arguments; typeid, typename and type configure the list, and
        // type defaults to -1 when absent.
        Bundle bn = fragment.getFragment().getArguments();
        this.typeId = bn.getString("typeid");
        this.typeName = bn.getString("typename");
        this.dataSource = new MessageListModelImpl(fragment.getContext(), typeId, bn.getInt("type", -1));
    }

    @Override
    public void selectTab(int position) {
        dataSource.setPageIndex(position);
    }

    @Override
    public boolean hasMore() {
        // Resets to page 1 and starts a load, and always reports true to the caller.
        dataSource.setPageIndex(1);
        showSuccess();
        return true;
    }

    public void initList() {
        dataSource.setTypeId(typeId);
        if (this.fragment != null) {
            this.fragment.setTitle(typeName);
        }
        this.onRetry();
    }

    @Override
    public void showSuccess() {
        // A call made while a page is still loading is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        dataSource.loadNextPage(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                loading = false;
                updateView(true);
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                loading = false;
                if (fragment != null) {
                    fragment.toast(msg);
                }
                updateView(false);
            }
        });
    }

    @Override
    public void init() {
        if (view != null) {
            view = null;
        }
        if (fragment != null) {
            fragment = null;
        }
    }

    public void updateView(boolean succeed) {
        // Both references are needed, so page results that arrive after init() has nulled them are
        // discarded.
        if (view != null & fragment != null) {
            fragment.hideLoading();
            view.showPage(succeed, dataSource.hasNextPage(), dataSource.getItems(), dataSource.getType());
        }
    }

    @Override
    public void onRetry() {
        showSuccess();
    }

    @Override
    public void start() {
        initList();
    }

    @Override
    public void refresh() {
        // Only empties the model; no reload is started here.
        dataSource.clear();
    }

    @Override
    public void showProgress(int position) {
        if (position >= dataSource.getItems().size()) {
            return;
        }
        // 存在pushInfo
        Map<String, Object> item = dataSource.getItems().get(position);
        // Items without a map under pushinfo do nothing on tap.
        Object objInfo = item.get("pushinfo");
        if (objInfo instanceof Map<?, ?>) {
            Map<String, Object> pushInfo = (Map<String, Object>) objInfo;

            String androidEnter = pushInfo.containsKey("androidenter") ? pushInfo.get("androidenter").toString() : "";
            String url = pushInfo.containsKey("url") ? pushInfo.get("url").toString() : "";
            // A native class name takes priority over a URL when both are present.
            if (!TextUtils.isEmpty(androidEnter)) {
                Class<?> targetclass;
                try {
                    targetclass = Class.forName(androidEnter);
                    if (targetclass != null && fragment != null) {
                        Intent intent = new Intent(fragment.getContext(), targetclass);
                        // 添加参数
                        Object params = pushInfo.get("params");
                        // Params come in two shapes: a flat map copied key by key into extras, or
                        // a list of name/value maps, where [{name: id, value: 5}] gives the extra
                        // id="5"; list entries without a name are skipped.
                        if (params instanceof Map<?, ?>) {
                            Map<String, String> param = (Map<String, String>) params;
                            for (String key : param.keySet()) {
                                intent.putExtra(key, param.get(key));
                            }
                        } else if (params instanceof List<?>) {
                            List<Object> listParams = (List<Object>) params;
                            for (Object obj : listParams) {
                                if (obj instanceof Map<?, ?>) {
                                    Map<String, Object> param = (Map<String, Object>) obj;
                                    if (param.get("name") != null) {
                                        intent.putExtra(param.get("name").toString(), param.get("value") == null ? null : param.get("value").toString());
                                    }
                                }
                            }
                        }

                        fragment.getContext().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                // Reached only for URLs beginning with http when no class name is given; the page
                // opens through the plugin's new-page call, with the URL passed under pageurl.
                if (fragment != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pageurl", url);
                    PluginManager.getInstance().invoke(fragment.getContext(), "ejs.provider.openNewPage", params, null);
                }
            }
        }
    }

    @Override
    public void setIndex(final int position) {
        // fragment is used here without a null check, so this must run before init(). The dialog
        // offers delete only, which matches the which == 0 branch.
        AlertDialogHelper.showListDialog(fragment.getContext(), null, true, new String[]{fragment.getContext()
                .getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                    dataSource.deleteMessage(position, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // 删除信息成功后
                            if (fragment != null) {
                                fragment.hideLoading();
                                // Redraws the list from the model's current items once the
                                // deletion succeeds.
                                updateView(true);
                            }
                        }

                        @Override
                        public void onFailure(int request, @android.support.annotation.Nullable String msg, @android.support.annotation.Nullable JsonObject result) {
                            if (fragment != null) {
                                fragment.hideLoading();
                                fragment.toast(msg);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void clearSelection() {
        if (fragment != null) {
            // Opens the settings screen for this list's type id.
            MessageSetActivity.go(fragment.getFragment(), dataSource.getTypeId(), 1);
        }
    }
}
