package com.quaralia.core.storage;

/**
 * Keys in LocalStore of values kept by the app's own screens (the home card order).
 */
public class StoreKeys {

    /** Ids, comma separated, of the home cards the user has not chosen, in their order. */
    public static final String KEY_CANDIDATE_CARDS = "key_candidate_cards";
    /** Ids, comma separated, of the home cards the user has chosen, in their order. */
    public static final String KEY_SELECTED_CARDS = "key_selected_cards";
}
