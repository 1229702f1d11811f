package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchBar;

/**
 * Base of the search pages: a search bar, the history of past keywords (shown while the bar is
 * empty, kept per searchType extra), a loading view and the result list. Subclasses search in
 * onNbSearch (currentKeyword is the keyword being searched) and fill recyclerView.
 */
public class CommonSearchActivity extends FrmBaseActivity {

    protected SearchBar searchBar;
    protected SearchHistoryView historyView;
    protected View loadingView;
    protected RecyclerView recyclerView;
    protected String currentKeyword = "";

    /**
     * Intent of a search page; the caller sets its class.
     */
    public static Intent createIntent(String searchType, boolean showAnimate) {
        Intent intent = new Intent();
        intent.putExtra("searchType", searchType);
        intent.putExtra("showAnimate", showAnimate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_search_activity);
        searchBar = new SearchBar(pageControl);
        historyView = (SearchHistoryView) findViewById(R.id.frm_search_history);
        loadingView = findViewById(R.id.frm_search_loading);
        recyclerView = (RecyclerView) findViewById(R.id.frm_search_rv);
        String searchType = getIntent().getStringExtra("searchType");
        historyView.init("search_history_" + (searchType == null ? "" : searchType), new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                searchBar.keyWordEdit.setText(keyword);
                searchBar.keyWordEdit.setSelection(keyword.length());
            }
        });
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        currentKeyword = keyword;
    }

    /**
     * An empty bar shows the history again.
     */
    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        currentKeyword = "";
        pageControl.getStatusPage().hide();
        recyclerView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
    }
}
