/*
 * Keeps one page's past keywords as a single newline-joined string in the shared "search_history"
 * preferences file, under the key given to init, so each search page has its own list. init must
 * run first: it sets the key, listener and preferences and builds the rows. save moves a keyword
 * to the front, trims the list, stores it and rebuilds the rows. Each row's click reads the
 * listener at tap time and passes its keyword on.
 */
package com.quaralia.ui.component.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Past search keywords of one search page, newest first (at most 10), kept in the app's
 * preferences; tapping one searches it again.
 */
public class SearchHistoryView extends LinearLayout {

    private static final int MAX = 10;
    private static final String SEPARATOR = "\n";

    private SharedPreferences preferences;
    private String key;
    private OnKeywordClickListener listener;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(String key, OnKeywordClickListener listener) {
        this.key = key;
        this.listener = listener;
        preferences = getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        refresh();
    }

    public void save(String keyword) {
        // A null preferences means init has not run yet, so the keyword is dropped rather than
        // failing in load.
        if (TextUtils.isEmpty(keyword) || preferences == null) {
            return;
        }
        List<String> keywords = load();
        // A repeated keyword is removed first so it appears once, moved to the front: [a, b, c]
        // plus "b" becomes [b, a, c].
        keywords.remove(keyword);
        keywords.add(0, keyword);
        // An eleventh keyword pushes the oldest one, at the end, out.
        while (keywords.size() > MAX) {
            keywords.remove(keywords.size() - 1);
        }
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, keywords)).apply();
        refresh();
    }

    public void setSearchRecordListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    private List<String> load() {
        String saved = preferences.getString(key, "");
        // An empty or missing value gives an empty list; the copy is needed because the list from
        // Arrays.asList cannot grow or shrink, and save changes it.
        return TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(SEPARATOR)));
    }

    private void refresh() {
        // Rows are rebuilt from the stored list each time, so the view always matches the
        // preferences.
        removeAllViews();
        for (final String keyword : load()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.frm_search_history_item, this, false);
            row.setText(keyword);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKeywordClick(keyword);
                    }
                }
            });
            addView(row);
        }
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }
}
