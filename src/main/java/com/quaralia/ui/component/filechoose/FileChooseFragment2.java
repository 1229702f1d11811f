/*
 * Shows a browsable list of local files in a fragment, driven by FileChoosePresenter through the
 * FileListView callbacks. When the activity is created it sets its layout, registers with
 * EventBus, wires up the RecyclerView and the host's navigation bar, and then starts the
 * presenter. The presenter sends lists back through showFiles or showEmpty. Taps on folder rows
 * come back through onItemClick and selection changes through onItemChecked, and both are passed
 * to the presenter. A MessageEvent naming this fragment triggers a refresh, and onDestroyView
 * unregisters and drops the adapter so a recreated view builds a fresh one.
 */
package com.quaralia.ui.component.filechoose;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.NavigationBar;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.callback.FileListView;
import com.quaralia.ui.component.filechoose.presenter.FileChoosePresenter;
import com.quaralia.ui.widget.recycler.OnItemClickListener;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileChooseFragment2 extends BaseFragment implements FileListView, FileListAdapter.ItemCheckListener, View.OnClickListener, OnItemClickListener {

    /**
     * Factory that stores a pageStyle argument of -1 in the fragment's Bundle.
     */
    public static FileChooseFragment2 newInstance() {
        FileChooseFragment2 fileChoose = new FileChooseFragment2();

        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fileChoose.setArguments(bundle);

        return fileChoose;
    }

    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private NavigationBar pageControl;
    private FileChoosePresenter presenter;

    /**
     * Reached only for folder rows, because FileListAdapter sends taps on plain files to selection
     * instead; the presenter opens the entry at that position.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
        presenter.openItem(position);
    }

    /**
     * The adapter is built once per created view (onDestroyView drops it), around the first list
     * passed in. Later calls only notify it, so the presenter must keep changing that same list
     * instance. flag must be non-null because it
     * is unboxed.
     */
    @Override
    public void showFiles(List<File> files, Boolean flag) {
        if (adapter == null) {
            adapter = new FileListAdapter(getContext(), files);
            recyclerView.setAdapter(adapter);
            adapter.setCheckListener(this);
            adapter.setItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (pageControl != null) {
            if (flag) {
                pageControl.showBackButton();
            } else {
                pageControl.hideNbBack();
            }
        }
    }

    /**
     * Replaces the content with the host navigation view's empty-status picture and text.
     */
    @Override
    public void showEmpty() {
        getNavigationView().showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
    }

    /**
     * The position and state are ignored; the presenter reads the selection again itself.
     */
    @Override
    public void onItemChecked(int position, boolean isSelected) {
        presenter.onSelectionChanged();
    }

    /**
     * pageControl stays null when the host is not a FrmBaseActivity, which is why showFiles and
     * onClick check it before using it.
     */
    public void initView() {
        if (getActivity() instanceof FrmBaseActivity) {
            pageControl = ((FrmBaseActivity) getActivity()).pageControl.getNavigationBar();
            pageControl.getViewHolder().nbBack.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.choose_file_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before initView, whose findViewById looks up the RecyclerView in
        // it.
        setLayout(R.layout.frm_filechoose_local_fragment);
        EventBus.getDefault().register(this);
        initView();
        // initView runs before this because presenter.start may call showFiles, which calls
        // recyclerView.setAdapter.
        presenter = new FileChoosePresenter(this);

        presenter.start();
    }

    @Override
    public void onClick(View view) {
        // Only the navigation bar's back view is handled here; it asks the presenter to go back.
        if (pageControl != null) {
            if (view == pageControl.getViewHolder().nbBack) {
                presenter.goBack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        adapter = null;
    }

    /**
     * Events arrive on the main thread, so refresh can touch views. Every registered instance
     * receives the event, so the code check and the identity check on the "fragment" entry let
     * only the named fragment react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        if (FileChoose2Activity.eventCode == messageEvent.code) {
            Map<String, Object> dataList = messageEvent.data;
            if ((dataList != null && dataList.get("fragment") == this)) {
                // 对于普通文件列表如果是刷新直接刷新
                presenter.refresh();
            }
        }
    }

}
