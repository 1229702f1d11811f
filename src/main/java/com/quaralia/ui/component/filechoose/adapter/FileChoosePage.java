/*
 * Builds a standalone card page for a CardPagerAdapter: a RelativeLayout holding a FrameLayout
 * with a PageLayout view, plus a vertical RecyclerView added after it so the list is drawn above
 * that layer. Files are attached later through setFiles, which creates a new FileListAdapter on
 * every call.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;

import java.io.File;
import java.util.List;

public class FileChoosePage implements CardPagerAdapter.CardPage {

    /**
     * Null until setFiles runs.
     */
    private FileListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout container;
    private PageLayout pageLayout;
    private PageControl control;

    public FileChoosePage(PageControl control) {
        this.control = control;
        container = new RelativeLayout(control.getContext());
        FrameLayout frameLayout = new FrameLayout(control.getContext());
        recyclerView = new RecyclerView(control.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(control.getContext()));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        pageLayout = new PageLayout(control, frameLayout, recyclerView);
        frameLayout.addView(pageLayout.getView());
        container.addView(frameLayout);
        // Added last, so inside the RelativeLayout it sits above the frame that holds the page
        // layout.
        container.addView(recyclerView);
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RelativeLayout getView() {
        return container;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /**
     * Only a check listener is attached and no item click listener is set, so tapping a folder row
     * on this page raises no callback.
     */
    public void setFiles(List<File> files, FileListAdapter.ItemCheckListener listener) {
        adapter = new FileListAdapter(control.getContext(), files);
        recyclerView.setAdapter(adapter);
        adapter.setCheckListener(listener);
    }

}
