/*
 * Variant of ModuleCard that shows all favourite modules in one grid, with no pager and no page
 * bars.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;

/**
 * 不带轮播的模块卡片.
 */

public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(PageControl control, CardDataListener dataListener) {
        super(control, dataListener);
    }

    @Override
    public void rebuildPages() {
        // The column count follows clampSize, so fewer modules than columns shrink the grid. The
        // whole list goes into one view, which replaces the card content on every rebuild.
        int columnCount = clampSize(presenter.getModules().size());
        ModuleCardView cardView = new ModuleCardView(getContext(), columnCount);
        cardView.getView().setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.wpl_module_min_height));
        cardView.setModules(presenter.getModules(), this);
        setContentViewWithHeight(cardView.getView(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initViews2() {
        setHeaderWithIconRes(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        setActionButton(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleCardManageActivity.launch(control.getFragment(), 0, presenter.getColumnCount());
            }
        });
    }

}
