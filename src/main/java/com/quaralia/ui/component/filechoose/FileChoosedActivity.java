/*
 * Lists the files currently selected in FileSelectManager and offers a clear button. initView
 * copies the manager's selection into selectedFiles once at creation, so the list is a snapshot
 * that afterwards changes only through this activity's clear action.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.presenter.FileSelectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChoosedActivity extends FrmBaseActivity
{
    
    private RecyclerView recyclerView;
    
    private FileListAdapter adapter;
    
    /**
     * The adapter holds this list, so clearing it in onNbRight empties the shown rows.
     */
    private List<File> selectedFiles = new ArrayList<>();
    
    private void initView() {
        setTitle(R.string.file_selected_title);
        // Right button 0 becomes the clear button handled in onNbRight.
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(R.string.file_clear);
        recyclerView = (RecyclerView) findViewById(R.id.choose_file_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedFiles.clear();
        selectedFiles.addAll(FileSelectManager.getInstance().getSelectedFiles());
        adapter = new FileListAdapter(getContext(), selectedFiles);
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Started without a result; FileChoose2Activity picks up any change from the manager in its
     * onResume.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FileChoosedActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_filechoose_local_fragment);
        initView();
    }
    
    @Override
    public void onNbRight(View neighbourView, int index) {
        super.onNbRight(neighbourView, index);
        
        // Index 0 is the clear button. It empties both the manager's selection and the copy shown
        // here, then shows the empty status page.
        if (index == 0) {
            FileSelectManager.getInstance().clear();
            selectedFiles.clear();
            adapter.notifyDataSetChanged();
            pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg,
                    pageControl.getContext().getString(R.string.file_choose_empty));
        }
    }
}
