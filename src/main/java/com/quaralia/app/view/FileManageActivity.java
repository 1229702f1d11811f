/*
 * Shows files in tabbed groups and lets the user change their order, select them and delete them.
 * A FilePresenter is created only inside the storage permission callback, and it drives the screen
 * through the UploadView methods. showFileGroups builds the tab pages, updateProgress moves the
 * tab indicator and switches page, and clear and enterEditMode swap between the normal and edit
 * bars. Taps, long presses and button clicks are passed on to the presenter. View tags hold state:
 * tvOrder and tvSelect hold 0 or 1, the four tab labels hold their page index, and tvSelectedCount
 * holds the running selected count that countHandler updates.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.app.adapter.FileTabPage;
import com.quaralia.app.contract.FileView;
import com.quaralia.app.contract.UploadView;
import com.quaralia.app.presenter.FilePresenter;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理
 */

public class FileManageActivity extends FrmBaseActivity implements UploadView, View.OnClickListener, OnItemLongClickListener, OnItemClickListener {

    @BindView(R.id.vp)
    EpointViewPager vp;
    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_media)
    TextView tvMedia;
    @BindView(R.id.tv_zip)
    TextView tvZip;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.tv_tips)
    TextView tvCount;
    @BindView(R.id.rl_normal)
    View rlNormal;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.tv_order)
    DrawableText tvOrder;
    @BindView(R.id.tv_delete)
    DrawableText tvDelete;
    @BindView(R.id.rl_action)
    View rlAction;
    @BindView(R.id.btn_del)
    Button deleteBtn;
    @BindView(R.id.tv_select)
    DrawableText tvSelect;
    @BindView(R.id.tv_selectedcount)
    TextView tvSelectedCount;
    /**
     * One quarter of the screen width, so there is one slot per tab label. The slide indicator is
     * this wide and moves by multiples of it.
     */
    private int tabWidth;

    private CardPagerAdapter pagerAdapter;
    /**
     * Null until the first showFileGroups call. clear, updateProgress, enterEditMode and the
     * delete click all read it and expect it to be built by then.
     */
    private List<CardPagerAdapter.CardPage> tabPages;

    /**
     * Receives selection changes from the tab pages, since it is passed to each FileTabPage in
     * showFileGroups. msg.arg1 is a signed change that is added to the count held in
     * tvSelectedCount's tag. A negative change also turns the select-all toggle off. Example: a
     * tag of 3 and an arg1 of -1 give 2 and show the unchecked icon.
     */
    private Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // initView stores an Integer in this tag, so it must have run before any message
            // arrives, or the unboxing fails.
            int selectCount = (int) tvSelectedCount.getTag();
            int count = msg.arg1;
            if (count < 0) {
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            selectCount += count;
            tvSelectedCount.setTag(selectCount);
            tvSelectedCount.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_selected_count, selectCount + ""));
        }
    };

    /**
     * Assigned only inside the permission callback in onCreate, so it is null until that callback
     * runs.
     */
    private FileView presenter;

    public static void go(Context context) {
        Intent intent = new Intent(context, FileManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int index) {
        presenter.setPosition(index);
    }

    /**
     * Leaves edit mode. It brings back the back button and the normal bar, turns off edit mode and
     * selection in every tab, and resets both the selected count and the select-all toggle to 0.
     */
    @Override
    public void clear() {
        getNbViewHolder().nbLeftText.setVisibility(View.GONE);
        pageControl.getNavigationBar().showBackButton();
        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);
        // The raw cast is needed because tabPages is typed as CardPage, and every element is a
        // FileTabPage added in showFileGroups.
        for (FileTabPage tab : (List<FileTabPage>) (List) tabPages) {
            tab.getAdapter().setEditMode(false);
            tab.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_selected_count, "0"));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int index) {
        presenter.setCount(index);
    }

    @Override
    public void showFileGroups(List<List<File>> list, int index) {
        tvCount.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_count, list.get(index).size() + ""));
        // The first call creates one page per group. Later calls only notify the existing adapters
        // and index tabPages by group, so they expect no more groups than the first call made.
        if (pagerAdapter == null) {
            tabPages = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                FileTabPage tab = new FileTabPage(pageControl);
                tab.init(countHandler, list.get(i), this, this);
                tabPages.add(tab);
            }
            pagerAdapter = new CardPagerAdapter(tabPages);
            // A limit of size minus 1 keeps every page alive offscreen. For example, four groups
            // give a limit of 3.
            vp.setOffscreenPageLimit(list.size() - 1);
            vp.setAdapter(pagerAdapter);
        } else {
            for (int i = 0; i < list.size(); i++) {
                ((FileTabPage) tabPages.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // A page shows an empty-state image and text when its group has no files, and hides them
        // otherwise.
        for (int i = 0; i < list.size(); i++) {
            PageLayout pageLayout = ((FileTabPage) tabPages.get(i)).getPageLayout();
            if (list.get(i).isEmpty()) {
                pageLayout.showStatus(R.mipmap.img_file_none_bg, getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_empty));
            } else {
                pageLayout.hideStatus();
            }
        }
    }

    @Override
    public void updateProgress(int oType, int nType, int count) {
        // Slides the indicator by the distance between tabs. Going from tab 0 to tab 3 moves it 3
        // * tabWidth to the right, and going back moves it the same amount to the left.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy(tabWidth * (nType - oType));
        tvCount.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_count, count + ""));
        int defaultColor = getResources().getColor(com.quaralia.workplatform.wssb.ykb.R.color.text_grey);
        int selectedColor = getResources().getColor(com.quaralia.workplatform.wssb.ykb.R.color.text_blue);
        // All labels are reset to grey, then only the new tab turns blue. An nType outside 0–3
        // leaves every label grey.
        tvWord.setTextColor(defaultColor);
        tvMedia.setTextColor(defaultColor);
        tvZip.setTextColor(defaultColor);
        tvOther.setTextColor(defaultColor);
        switch (nType) {
            case 0:
                tvWord.setTextColor(selectedColor);
                break;
            case 1:
                tvMedia.setTextColor(getResources().getColor(com.quaralia.workplatform.wssb.ykb.R.color.text_blue));
                break;
            case 2:
                tvZip.setTextColor(getResources().getColor(com.quaralia.workplatform.wssb.ykb.R.color.text_blue));
                break;
            case 3:
                tvOther.setTextColor(getResources().getColor(com.quaralia.workplatform.wssb.ykb.R.color.text_blue));
                break;
        }
        vp.setCurrentItem(nType, false);
        FileTabPage tab = (FileTabPage) tabPages.get(nType);
        FileListAdapter adapter = tab.getAdapter();
        // If the new tab is in selection mode, the select-all tag is rebuilt from that tab's
        // adapter. onUploadFinished then makes the icon and the adapter match the tag.
        if (adapter.isSelectable()) {
            tvSelect.setTag(adapter.isAllSelected() ? 1 : 0);
            onUploadFinished((int) tvSelect.getTag() == 0 ? false : true, nType);
        }
    }

    public void initView() {
        getNbViewHolder().nbLeftText.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.cancel));
        tabWidth = DeviceUtil.getScreenWidth(this) / 4;
        getNbViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
        vp.setCanSlide(false);
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOrder.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_reverse));
        tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
        tvOrder.setTag(0);
        tvSelect.setTag(0);
        // These tags are the page indexes that onClick passes to presenter.setMaxCount.
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);
        tvSelectedCount.setTag(0);
        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        tvWord.setOnClickListener(this);
        tvMedia.setOnClickListener(this);
        tvZip.setOnClickListener(this);
        tvOther.setOnClickListener(this);
    }

    @Override
    public void onUploadFinished(boolean isSelect, int type) {
        FileTabPage tab = (FileTabPage) tabPages.get(type);
        FileListAdapter adapter = tab.getAdapter();
        if (!isSelect) {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        } else {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        }
    }

    @Override
    public void showToast(String toast) {
        setTitle(TextUtils.isEmpty(toast) ? getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_title) : toast);
    }

    /**
     * Does the reverse of clear but leaves selection unchanged. It shows the cancel text and the
     * action bar, hides the normal bar with INVISIBLE so it keeps its space, and puts every tab
     * into edit mode.
     */
    public void enterEditMode() {
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        pageControl.getNavigationBar().hideNbBack();
        rlNormal.setVisibility(View.INVISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);
        for (FileTabPage tab : (List<FileTabPage>) (List) tabPages) {
            tab.getAdapter().setEditMode(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the search request that carries resultData is passed on. close() runs
        // for every result.
        if (requestCode == FilePresenter.REQUEST_SEARCH && resultCode == RESULT_OK && data != null && data.hasExtra("resultData")) {
            String name = data.getStringExtra("resultData");
            presenter.showName(name);
        }
        presenter.close();
    }

    @Override
    public void onBackPressed() {
        // The cancel text is visible only in edit mode. So back first leaves edit mode, and it
        // closes the screen only when the user is not editing.
        if (getNbViewHolder().nbLeftText.getVisibility() == View.VISIBLE) {
            clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvWord || v == tvMedia || v == tvZip || v == tvOther) {
            presenter.setMaxCount((int) v.getTag());
        } else if (v == tvDelete) {
            enterEditMode();
        } else if (v == tvOrder) {
            // Tag 0 goes with the reverse-order text and icon, and tag 1 with the forward ones.
            // Each tap flips the tag and then calls presenter.init.
            if ((int) tvOrder.getTag() == 0) {
                tvOrder.setTag(1);
                tvOrder.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_order));
                tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            } else {
                tvOrder.setTag(0);
                tvOrder.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_reverse));
                tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.init();
        } else if (v == deleteBtn) {
            // Selected files are collected from every tab, not only the visible one. If none are
            // selected, only a toast is shown.
            List<File> list = new ArrayList<>();
            for (FileTabPage tab : (List<FileTabPage>) (List) tabPages) {
                list.addAll(tab.getAdapter().getSelectedFiles());
            }
            if (list.isEmpty()) {
                toast(getString(com.quaralia.workplatform.wssb.ykb.R.string.myfile_delete_empty));
            } else {
                presenter.showFiles(list);
            }
        } else if (v == tvSelect) {
            // value is the state before the tap. Going from 0 to 1 passes true to the presenter,
            // and going from 1 to 0 passes false.
            int value = (int) tvSelect.getTag();
            tvSelect.setTag(value == 0 ? 1 : 0);
            presenter.setReadOnly(value == 0 ? true : false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);

        // initView runs before the permission request, so the tags and listeners exist before the
        // presenter starts updating the views.
        initView();

        // From API level R on, storage access is requested through requestStoragePermission, and
        // older versions request STORAGE_PERMISSIONS through the queue. In both branches the
        // callback creates and starts the presenter without reading its Boolean argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionRequestQueue.instance.requestStoragePermission(getSupportFragmentManager(), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean granted) {
                    presenter = new FilePresenter(pageControl, FileManageActivity.this);
                    presenter.start();
                    return null;
                }
            });

        } else {
            PermissionRequestQueue.instance.enqueueRequest(getSupportFragmentManager(), PermissionUtil.STORAGE_PERMISSIONS, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    presenter = new FilePresenter(pageControl, FileManageActivity.this);
                    presenter.start();
                    return null;
                }
            });

        }


    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        clear();
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        presenter.setSelectable(false);
    }


    public static void go(Activity activity, int requestCode) {
        go(activity, "", "", requestCode);
    }

    public static void go(Fragment fragment, int requestCode) {
        go(fragment, "", "", requestCode);
    }

    public static void go(Context context, String defaultPath, String defaultName) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", defaultPath);
        intent.putExtra("title", defaultName);
        context.startActivity(intent);
    }

    /**
     * Unlike the Context variant, this one sets isSelect and expects a result back under
     * requestCode. The two-argument overloads call it with an empty path and title.
     */
    public static void go(Activity activity, String path, String defaultName, int requestCode) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", defaultName);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void go(Fragment fragment, String path, String defaultName, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", defaultName);
        fragment.startActivityForResult(intent, requestCode);
    }
}
