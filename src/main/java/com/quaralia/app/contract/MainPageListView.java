/*
 * Extends BaseControl to show a MainPageBean list with a size, return one page by position, and
 * hide refresh.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;

public interface MainPageListView extends BaseControl {
    void hideRefresh();
    void showPages(List<MainPageBean> pages, int size);
    MainPageBean getPage(int position);
    void init();
}
