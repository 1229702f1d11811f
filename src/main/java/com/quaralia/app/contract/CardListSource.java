/*
 * A CardBean source with refresh and two list getters, getCards and getAllCards.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;

import java.util.List;

public interface CardListSource {
    void refresh();
    List<CardBean> getCards();
    List<CardBean> getAllCards();
}
