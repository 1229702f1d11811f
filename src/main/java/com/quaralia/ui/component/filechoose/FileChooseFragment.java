/*
 * Shows the app's files in a non-swipeable pager of pages under a strip of five tabs (tags 0 to 4)
 * with a sliding indicator. FilePagePresenter does the scanning and tab state and calls back here:
 * onFilesScanned builds or refreshes the pages, onFileCount moves the slider and highlights a tab.
 * Tab clicks and item checks are passed back to the presenter. An EventBus subscription, live from
 * onActivityCreated to onDestroyView, refreshes all pages when the host activity names this
 * fragment as the one now shown.
 */
package com.quaralia.ui.component.filechoose;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.component.filechoose.adapter.FileChoosePage;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.callback.FileScanCallback;
import com.quaralia.ui.component.filechoose.presenter.FilePagePresenter;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件/附件选取列表fragment。
 */
public class FileChooseFragment extends BaseFragment implements FileScanCallback,
        View.OnClickListener, FileListAdapter.ItemCheckListener
{
    /**
     * Pages in tab order; built once per view by onFilesScanned.
     */
    private List<CardPagerAdapter.CardPage> pages;
    
    private CardPagerAdapter pagerAdapter;
    
    private TextView tabAll;
    
    private TextView tabWord;
    
    private TextView tabMedia;
    
    private TextView tabZip;
    
    private TextView tabOther;
    
    private EpointViewPager viewPager;
    
    private View slideView;
    
    /**
     * One fifth of the screen width, one slot per tab; the slider moves in multiples of it.
     */
    private int slideWidth;
    
    private FilePagePresenter presenter;
    
    public static FileChooseFragment newInstance() {
        
        FileChooseFragment fragment = new FileChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public void initViews() {
        tabAll = (TextView) findViewById(R.id.tv_all);
        tabWord = (TextView) findViewById(R.id.tv_word);
        tabMedia = (TextView) findViewById(R.id.tv_media);
        tabZip = (TextView) findViewById(R.id.tv_zip);
        tabOther = (TextView) findViewById(R.id.tv_other);
        
        slideView = findViewById(R.id.view_slide);
        viewPager = (EpointViewPager) findViewById(R.id.vp);
        
        // 滑块宽度为屏幕宽度的五分之一，对应五个分类
        slideWidth = DeviceUtil.getScreenWidth(getContext()) / 5;
        slideView.setLayoutParams(new LinearLayout.LayoutParams(slideWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        viewPager.setCanSlide(false);
        
        // Tags hold each tab's index, passed to presenter.switchTab on click.
        tabAll.setTag(0);
        tabWord.setTag(1);
        tabMedia.setTag(2);
        tabZip.setTag(3);
        tabOther.setTag(4);
        
        tabAll.setOnClickListener(this);
        tabWord.setOnClickListener(this);
        tabMedia.setOnClickListener(this);
        tabZip.setOnClickListener(this);
        tabOther.setOnClickListener(this);
    }
    
    /**
     * The first call after each view is created (onDestroyView drops the adapter) creates one page
     * per list. Later calls only refresh the existing pages, so they must not pass more lists than
     * that call did. An empty list shows the empty status on its page.
     */
    @Override
    public void onFilesScanned(List<List<File>> fileList, int position) {
        if (pagerAdapter == null) {
            pages = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                FileChoosePage fileChoosePage = new FileChoosePage(pageControl);
                fileChoosePage.setFiles(fileList.get(i), this);
                pages.add(fileChoosePage);
            }
            pagerAdapter = new CardPagerAdapter(pages);
            // Keeps every page alive, so notifying their adapters later updates views already
            // built.
            viewPager.setOffscreenPageLimit(fileList.size() - 1);
            viewPager.setAdapter(pagerAdapter);
        }
        else {
            for (int i = 0; i < fileList.size(); i++) {
                ((FileChoosePage) pages.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // Runs on both paths: each empty list gets the empty status over its page, and each
        // non-empty one hides it.
        for (int i = 0; i < fileList.size(); i++) {
            PageLayout pageLayout = ((FileChoosePage) pages.get(i)).getPageLayout();
            if (fileList.get(i).isEmpty()) {
                pageLayout.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            }
            else {
                pageLayout.hideStatus();
            }
        }
    }
    
    @Override
    public void onFileCount(int before, int index, int count) {
        // Moves relative to the previous tab: on a 1080 px screen (slide 216) going from tab 1 to
        // tab 3 shifts 216 × 2 = 432 px right; going back shifts left by the same amount.
        ViewPropertyAnimator.animate(slideView).setDuration(200).translationXBy(slideWidth * (index - before));
        // All tabs are greyed first, then only the tab at index turns blue; an index outside 0 to
        // 4 leaves all of them grey.
        int greyColor = getResources().getColor(R.color.text_grey);
        int blueColor = getResources().getColor(R.color.text_blue);
        tabAll.setTextColor(greyColor);
        tabWord.setTextColor(greyColor);
        tabMedia.setTextColor(greyColor);
        tabZip.setTextColor(greyColor);
        tabOther.setTextColor(greyColor);
        switch (index) {
            case 0: {
                tabAll.setTextColor(blueColor);
                break;
            }
            case 1: {
                tabWord.setTextColor(blueColor);
                break;
            }
            case 2: {
                tabMedia.setTextColor(blueColor);
                break;
            }
            case 3: {
                tabZip.setTextColor(blueColor);
                break;
            }
            case 4: {
                tabOther.setTextColor(blueColor);
                break;
            }
        }
        // The pager follows without animation; with swiping off, this is how pages change.
        viewPager.setCurrentItem(index, false);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout goes first because initViews looks views up in it; the presenter comes after,
        // since its callbacks onFilesScanned and onFileCount use those views.
        setLayout(R.layout.frm_filechoose_app_fragment);
        EventBus.getDefault().register(this);
        initViews();
        presenter = new FilePagePresenter(context, this);
        presenter.loadFiles();
    }
    
    @Override
    public void onClick(View v) {
        if (v == tabAll || v == tabWord || v == tabMedia || v == tabZip || v == tabOther) {
            presenter.switchTab((int) v.getTag());
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Dropping the adapter makes the next onFilesScanned build fresh pages for the new view.
        pagerAdapter = null;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        if (FileChoose2Activity.eventCode == event.code) {
            if (event.data != null && event.data.get("fragment") == this) {
                ((FrmBaseActivity) getActivity()).pageControl.getNavigationBar().hideNbBack();
                if (pagerAdapter != null) {
                    List<CardPagerAdapter.CardPage> pages = pagerAdapter.getPages();
                    for (CardPagerAdapter.CardPage page : pages) {
                        ((FileChoosePage) page).getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    @Override
    public void onItemChecked(int pos, boolean isChecked) {
        if (presenter.getCurrentTab() == 0) {
            for (int i = 1; i < pages.size(); i++) {
                ((FileChoosePage) pages.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        else {
            ((FileChoosePage) pages.get(0)).getAdapter().notifyDataSetChanged();
        }
        presenter.notifySelectionChanged();
    }
}
