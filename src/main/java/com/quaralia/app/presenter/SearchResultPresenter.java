/*
 * Adapts OrgListPresenter to search results, reusing its model and posting every query with a
 * first argument of 0. showItem posts the given params. onLoad reposts the most recently selected
 * params, or null when none are selected. addQueryParams appends the inherited queryParams to the
 * selection, first showing an empty-org status when the "key_lastSynTime" config value is empty.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.contract.SearchResultView;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.Map;

public class SearchResultPresenter extends OrgListPresenter {
    private PageControl pageControl;

    public SearchResultPresenter(PageControl pageControl, SearchResultView orgListView) {
        super(pageControl, orgListView);
        this.pageControl = pageControl;
    }

    @Override
    public void showItem(Map<String, String> queryParams) {
        // A null query is ignored, unlike onLoad, which may post null.
        if (queryParams == null) {
            return;
        }
        model.postJson(0, queryParams, this);
    }

    @Override
    public void onLoad() {
        Map<String, String> queryParams = null;
        if (!model.getSelectedItems().isEmpty()) {
            // The last entry is the most recent selection, so reloading repeats the latest query.
            queryParams = model.getSelectedItems().get(model.getSelectedItems().size() - 1);
        }
        model.postJson(0, queryParams, this);
    }

    @Override
    public void addQueryParams() {
        // An empty last-sync value only adds the status view; the params are still appended below.
        if (TextUtils.isEmpty(AppConfig.getConfigValue("key_lastSynTime"))) {
            if (pageControl != null) {
                pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.org_user_empty));
            }
        }
        model.getSelectedItems().add(queryParams);
    }
}
