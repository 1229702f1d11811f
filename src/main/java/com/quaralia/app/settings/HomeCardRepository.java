package com.quaralia.app.settings;

import android.text.TextUtils;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardPageView;
import com.quaralia.app.contract.CardRepository;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The home page's cards: getAllCards is the platform's "card" setting as configured (with each
 * card's nativetag), or null when the platform has none or, as CardOrderStore takes it, when it
 * does not parse; getCards the web cards shown, in the order CardOrderStore keeps; clear drops the
 * lists read so far, so the next call reads the store again.
 */
public class HomeCardRepository implements CardRepository {

    private CardOrderStore store = new CardOrderStore();

    /** The presenter that shows the cards; the cards come from the store alone. */
    public HomeCardRepository(CardPageView presenter) {
    }

    @Override
    public List<CardBean> getCards() {
        return store.getCards();
    }

    @Override
    public void clear() {
        store = new CardOrderStore();
    }

    @Override
    public List<CardBean> getAllCards() {
        String card = AppConfig.getConfigValue("card");
        if (TextUtils.isEmpty(card)) {
            return null;
        }
        try {
            return new Gson().fromJson(card, new TypeToken<List<CardBean>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
