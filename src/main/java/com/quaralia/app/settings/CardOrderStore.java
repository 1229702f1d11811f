/*
 * Keeps a base list of cards parsed from the "card" config JSON and splits it into a selected list
 * and a candidate list, using two stored strings of "id|order," entries. getAllCards builds the
 * selected list and getCards builds the candidate list, each from the stored strings. refresh
 * renumbers both lists and writes them back. refresh reads the lists that those two methods
 * assign, so both must run before it.
 */
package com.quaralia.app.settings;

import android.text.TextUtils;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListSource;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.storage.StoreKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CardOrderStore implements CardListSource {

    private List<CardBean> candidateCards;

    private List<CardBean> selectedCards;

    private List<CardBean> allCards = new ArrayList<>();

    /**
     * Builds allCards once from the "card" config value. Cards tagged "module" and cards with no
     * title are dropped, and each kept card is copied field by field rather than shared with the
     * parsed list.
     */
    public CardOrderStore() {
        new ArrayList<>();
        String keyCard = AppConfig.getConfigValue("card");
        if (!TextUtils.isEmpty(keyCard)) {
            try {
                // The parse and the copy loop share one try, so any exception ends the build
                // quietly. allCards keeps the cards added before the exception, which is none when
                // the JSON itself does not parse.
                List<CardBean> orgiList = new Gson().fromJson(keyCard, new TypeToken<List<CardBean>>() {
                }.getType());
                if (orgiList != null) {
                    for (CardBean card : orgiList) {
                        if (TextUtils.equals("module", card.nativetag)) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(card.title)) {
                            CardBean cardBean = new CardBean();
                            cardBean.id = card.id;
                            cardBean.iconurl = card.iconurl;
                            cardBean.title = card.title;
                            cardBean.order = card.order;
                            cardBean.pageurl = card.pageurl;
                            cardBean.heightunit = card.heightunit;
                            cardBean.mark = card.mark;
                            allCards.add(cardBean);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void refresh() {
        // Orders count down from the list size, so the first card gets the highest order.
        // Candidates a, b and c get 3, 2 and 1 and are stored as "a|3,b|2,c|1,". An empty list
        // stores "".
        int orderKey = candidateCards.size();
        String orderstringCandidate = "";
        for (CardBean card : candidateCards) {
            // The order is written onto the list's own cards. When getCards returned allCards
            // itself, the base cards are renumbered too.
            card.order = orderKey;
            orderstringCandidate += card.id + "|" + card.order + ",";
            orderKey -= 1;
        }
        AppConfig.setConfigValue(StoreKeys.KEY_CANDIDATE_CARDS, orderstringCandidate);

        // Selected cards are numbered the same way and written under their own key.
        int orderKey1 = selectedCards.size();
        String orderstringSelected = "";
        for (CardBean card : selectedCards) {
            card.order = orderKey1;
            orderstringSelected += card.id + "|" + card.order + ",";
            orderKey1 -= 1;
        }
        AppConfig.setConfigValue(StoreKeys.KEY_SELECTED_CARDS, orderstringSelected);
    }

    @Override
    public List<CardBean> getCards() {

        candidateCards = new ArrayList<>();

        List<CardBean> selectCardBeans = new ArrayList<>();

        List<CardBean> allCards;
        selectCardBeans.clear();
        allCards = new ArrayList<>();
        allCards = this.allCards;
        candidateCards.clear();
        String[] orderString = AppConfig.getConfigValue(StoreKeys.KEY_CANDIDATE_CARDS).split(",");
        String selectString = AppConfig.getConfigValue(StoreKeys.KEY_SELECTED_CARDS);
        String[] selectedCardString = selectString.split(",");
        // Splitting "" gives [""], so both strings empty means nothing was ever stored. Every base
        // card is then a candidate, and the list returned is allCards itself.
        if ("".equals(selectedCardString[0]) && "".equals(orderString[0])) {
            candidateCards = allCards;
        } else {
            // Every base card missing from the selected string is a candidate, kept in base-list
            // order.
            for (CardBean card : allCards) {
                // Membership is a match on whole ids in the stored "id|order," entries.
                if (!hasEntry(selectString, card.id)) {
                    selectCardBeans.add(card);
                }
            }
            // Candidates not yet in the stored candidate string come first, in base order, and
            // stored ones follow in stored order. For example, base A, B, C, D with selected
            // "A|1," and candidate "C|2,B|1," gives D, then C, then B.
            for (CardBean selectCardBean : selectCardBeans) {
                if (!hasEntry(AppConfig.getConfigValue(StoreKeys.KEY_CANDIDATE_CARDS), selectCardBean.id)) {
                    // Copies carry only id, heightunit, pageurl, iconurl and title, so order and
                    // mark keep CardBean's defaults.
                    CardBean cardBean = new CardBean();
                    cardBean.id = selectCardBean.id;
                    cardBean.heightunit = selectCardBean.heightunit;
                    cardBean.pageurl = selectCardBean.pageurl;
                    cardBean.iconurl = selectCardBean.iconurl;
                    cardBean.title = selectCardBean.title;
                    candidateCards.add(cardBean);
                }
            }
            // Walking the stored entries in the outer loop keeps the stored order. An entry whose
            // id matches no candidate, such as a card now selected or gone from the base list,
            // adds nothing.
            for (String anOrderString : orderString) {
                for (CardBean selectCardBean : selectCardBeans) {
                    String id = anOrderString.split("\\|")[0];
                    if (TextUtils.equals(id, selectCardBean.id)) {
                        CardBean cardBean = new CardBean();
                        cardBean.id = selectCardBean.id;
                        cardBean.heightunit = selectCardBean.heightunit;
                        cardBean.pageurl = selectCardBean.pageurl;
                        cardBean.iconurl = selectCardBean.iconurl;
                        cardBean.title = selectCardBean.title;
                        candidateCards.add(cardBean);
                    }
                }
            }
        }
        return candidateCards;
    }

    @Override
    public List<CardBean> getAllCards() {

        // Each call replaces selectedCards with a fresh list, and that list is the one refresh
        // renumbers and stores.
        selectedCards = new ArrayList<>();

        String selectedCardString = AppConfig.getConfigValue(StoreKeys.KEY_SELECTED_CARDS);
        // Selected cards are those whose id is a whole "id|order," entry of the stored selected
        // string and that have a title. Only id, order, title and iconurl are copied.
        for (CardBean card : allCards) {
            String id = card.id;
            if (id != null) {
                if (hasEntry(selectedCardString, id)) {
                    if (!TextUtils.isEmpty(card.title)) {
                        CardBean cardBean = new CardBean();
                        cardBean.id = card.id;
                        cardBean.order = card.order;
                        cardBean.title = card.title;
                        cardBean.iconurl = card.iconurl;
                        selectedCards.add(cardBean);
                    }
                }
            }

        }
        return selectedCards;
    }

    /** Whether the stored "id|order," string has an entry for this whole id. */
    private static boolean hasEntry(String stored, String id) {
        // Commas fence each id. For stored "a|3,ba|1,", the check for "a" searches ",a|3,ba|1,"
        // for ",a|" and matches, while "b" finds no ",b|" and fails.
        return ("," + stored).contains("," + id + "|");
    }
}
