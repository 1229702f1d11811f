/*
 * Extends BaseControl with refresh and two getters returning CardBean lists, getCards and
 * getAllCards.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;

public interface CardsView extends BaseControl {
    void refresh();
    List<CardBean> getCards();
    List<CardBean> getAllCards();
}
