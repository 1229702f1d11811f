/*
 * Builds a fixed menu of four groups as nested lists of string maps, where each row pairs an icon
 * resource id with a label resolved through the stored Context. getGroups creates new lists and
 * maps on every call, so a caller may change the result without affecting later calls, and labels
 * reflect the current locale each time.
 */
package com.quaralia.app.settings;

import android.content.Context;

import com.quaralia.app.contract.GroupProvider;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "Me" tab menu: card groups of rows (ITEM_ICON, ITEM_TEXT). PersonalPresenter matches a
 * tapped row by its text, so the texts are the menu's string resources.
 */
public class MineModel implements GroupProvider {
    private final Context context;

    public MineModel(Context context) {
        this.context = context;
    }

    /**
     * The icon id is stored as its decimal string, so a consumer must parse it back to an int
     * before using it as a drawable resource.
     */
    private Map<String, String> item(int icon, int text) {
        Map<String, String> row = new HashMap<>();
        row.put("ITEM_ICON", String.valueOf(icon));
        row.put("ITEM_TEXT", context.getString(text));
        return row;
    }

    @Override
    public List<List<Map<String, String>>> getGroups() {
        // The groups hold one, two, two and one rows, in that order, for six rows in all.
        List<List<Map<String, String>>> groups = new ArrayList<>();
        List<Map<String, String>> card = new ArrayList<>();
        card.add(item(R.mipmap.img_mine_card, R.string.set_myCard));
        groups.add(card);
        List<Map<String, String>> account = new ArrayList<>();
        account.add(item(R.mipmap.img_mine_file, R.string.set_myfile));
        account.add(item(R.mipmap.img_mine_safe, R.string.set_account_save));
        groups.add(account);
        List<Map<String, String>> app = new ArrayList<>();
        app.add(item(R.mipmap.img_mine_feedback, R.string.feedback_title));
        app.add(item(R.mipmap.img_mine_about, R.string.about_title));
        groups.add(app);
        List<Map<String, String>> settings = new ArrayList<>();
        settings.add(item(R.mipmap.img_mine_set, R.string.set_title));
        groups.add(settings);
        return groups;
    }
}
