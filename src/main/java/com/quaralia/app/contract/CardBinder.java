/*
 * Takes a CardBean list and an attached Context, and exposes a String-keyed map of Views.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.view.View;

import com.quaralia.app.bean.CardBean;

import java.util.List;
import java.util.Map;

public interface CardBinder {
    void bindCards(List<CardBean> cards);
    Map<String, View> getCardView();
    void attachContext(Context context);
    void attach();
}
