package com.quaralia.app.settings;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardRepository;

import java.util.List;

/**
 * The home page's card groups, read from the stored card list by CardOrderStore; clear drops the
 * lists read so far, so the next call reads the store again.
 */
public class HomeCardRepository implements CardRepository {

    private CardOrderStore store = new CardOrderStore();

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
        return store.getAllCards();
    }
}
