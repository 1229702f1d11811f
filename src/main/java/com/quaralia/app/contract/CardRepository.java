/*
 * A CardBean store with clear and two list getters.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;

import java.util.List;

public interface CardRepository {
    List<CardBean> getCards();
    void clear();
    List<CardBean> getAllCards();
}
