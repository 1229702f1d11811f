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
 * onNbSearch (keyword is the keyword being searched) and fill the result list; a
 * page with its own layout (search bar, history view, list, footer) sets it in initView.
 */
public class CommonSearchActivity extends FrmBaseActivity implements SearchHistoryView.OnKeywordClickListener {

    protected SearchBar searchBar;
    protected SearchHistoryView searchRecordView;
    protected View loadingView;
    protected RecyclerView rvResult;
    protected String keyword = "";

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
        initView();
        searchBar = new SearchBar(pageControl);
        String searchType = getIntent().getStringExtra("searchType");
        searchRecordView.init("search_history_" + (searchType == null ? "" : searchType), this);
    }

    /** Sets the page's layout and finds its views. */
    public void initView() {
        setLayout(R.layout.frm_search_activity);
        searchRecordView = (SearchHistoryView) findViewById(R.id.frm_search_history);
        loadingView = findViewById(R.id.frm_search_loading);
        rvResult = (RecyclerView) findViewById(R.id.frm_search_rv);
    }

    @Override
    public void onKeywordClick(String keyword) {
        searchBar.keyWordEdit.setText(keyword);
        searchBar.keyWordEdit.setSelection(keyword.length());
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        this.keyword = keyword;
        searchRecordView.setVisibility(View.GONE);
        rvResult.setVisibility(View.VISIBLE);
    }

    /**
     * An empty bar shows the history again.
     */
    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        keyword = "";
        pageControl.getNavigationView().hideStatus();
        rvResult.setVisibility(View.GONE);
        searchRecordView.setVisibility(View.VISIBLE);
    }
}
