/*
 * Extends BaseControl with init, refresh and two getters: the CardBean list and a String-keyed map
 * of card Views.
 */
package com.quaralia.app.contract;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface CardPageView extends BaseControl {
    void init();

    void refresh();
    List<CardBean> getCards();
    Map<String, View> getCardView();

}
