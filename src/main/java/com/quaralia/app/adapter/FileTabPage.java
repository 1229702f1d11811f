/*
 * Builds the whole view tree in the constructor: a container FrameLayout holds the RecyclerView
 * and, drawn over it, a status frame containing the PageLayout's view. The PageLayout is given
 * both the status frame and the list. init must run before any adapter exists: it wraps the files
 * in a new FileListAdapter, wires the count handler and the listeners, and attaches it. The pager
 * shows the container returned by getView.
 */
package com.quaralia.app.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;

import java.io.File;
import java.util.List;

/**
 * One page of the My files pager: a file list with its own empty state.
 */
public class FileTabPage implements CardPagerAdapter.CardPage {

    private final PageControl control;
    private final FrameLayout container;
    private final RecyclerView recyclerView;
    private final PageLayout pageLayout;
    private FileListAdapter adapter;

    public FileTabPage(PageControl control) {
        this.control = control;
        container = new FrameLayout(control.getContext());
        FrameLayout statusFrame = new FrameLayout(control.getContext());
        recyclerView = new RecyclerView(control.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(control.getContext()));
        // PageLayout receives the control and both views, and its own view is then placed inside
        // the status frame.
        pageLayout = new PageLayout(control, statusFrame, recyclerView);
        statusFrame.addView(pageLayout.getView());
        container.addView(recyclerView);
        // The order matters because FrameLayout draws later children on top, so the status frame
        // lies over the list.
        container.addView(statusFrame);
    }

    /**
     * Shows files; ticks report to countHandler, taps and long presses to the listeners.
     */
    public void init(Handler countHandler, List<File> files, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        // Each call builds a fresh adapter, so the ticks and edit mode of the previous one are
        // lost.
        adapter = new FileListAdapter(control.getContext(), countHandler, files);
        adapter.setOnItemClickListener(clickListener);
        adapter.setOnItemLongClickListener(longClickListener);
        // setAdapter replaces any adapter from an earlier init call.
        recyclerView.setAdapter(adapter);
    }

    /**
     * null until init has been called.
     */
    public FileListAdapter getAdapter() {
        return adapter;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    @Override
    public FrameLayout getView() {
        return container;
    }
}
