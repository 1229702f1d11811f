/*
 * A view fed untyped card maps through appendCards or showCards, with clearing, loading and
 * empty-state hooks; Callback2 carries an Object result.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface CardListView {
    interface Callback2 {
        void onResult(Object data);
    }

    void clearCards();
    void appendCards(List<Map<String, Object>> cards);
    void showCards(List<Map<String, Object>> cards);
    void showLoading();
    void hideLoading();
    void showEmptyView();
}
