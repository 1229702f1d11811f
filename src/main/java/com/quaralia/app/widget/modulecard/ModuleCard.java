/*
 * Shows the user's favourite modules as a card whose body is a ViewPager of grid pages, with a row
 * of small bars under it marking the current page. The constructor builds the views and then asks
 * the ModuleCardManager for locally stored modules. When the manager calls onDataChanged,
 * rebuildPages cuts its module list into pages of rows times columns, and the listener then gets
 * the total tips. Item taps come back through onItemClick with a position inside one page, which
 * is turned into an index in the full list before the module is opened. release cancels the
 * manager's requests and drops the card's references.
 */
package com.quaralia.app.widget.modulecard;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.core.device.DensityUtil;
import com.quaralia.core.net.NetResponseListener;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用模块卡片.
 */

public class ModuleCard extends CardView implements NetResponseListener, OnItemClickListener {

    public PageControl control;
    public View rootView;
    /**
     * Receives the total tips each time the module data changes; may be null.
     */
    public CardDataListener dataListener;
    /**
     * Holds the module list, the grid size and the pending requests; every page calculation reads
     * it.
     */
    public ModuleCardManager presenter;
    public PageNavigator moduleLauncher;
    public LinearLayout pointLayout;
    public ViewPager viewPager;
    public CardPagerAdapter pagerAdapter;

    public ModuleCard(PageControl control, CardDataListener dataListener) {
        super(control.getContext());
        this.control = control;
        this.dataListener = dataListener;
        presenter = new ModuleCardManager();
        presenter.setListener(this);
        moduleLauncher = new PageNavigator(control);
        // Views are built before loading starts so that a data callback finds the pager and
        // indicator in place; a subclass that overrides initViews2 gets its own version called
        // here.
        initViews2();
        loadData();
    }

    public void loadData() {
        // Only refreshes from local storage; remote loading is started separately by
        // attachContext.
        presenter.refreshLocalModules();
    }

    public void attachContext() {
        // Remote counterpart of loadData, given the application context rather than the
        // activity's.
        presenter.loadRemoteModules(control.getContext().getApplicationContext());
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps that arrive after the activity has started finishing are ignored.
        if (!control.getActivity().isFinishing()) {
            if (presenter.getModules() != null) {
                if (viewPager != null) {
                    // The adapter reports a position within one page, so the page offset is added.
                    // Example: 2 rows by 4 columns gives 8 per page, and position 3 on page 1 maps
                    // to index 11.
                    int itemCount = presenter.getRowCount() * presenter.getColumnCount();
                    int index = viewPager.getCurrentItem() * itemCount + position;
                    moduleLauncher.openModule(presenter.getModules().get(index).loadBean);
                } else {
                    moduleLauncher.openModule(presenter.getModules().get(position).loadBean);
                }
            }
        }
    }

    @Override
    public void onDataChanged(Object result) {
        // Pages are rebuilt before the listener hears of the change.
        rebuildPages();
        if (dataListener != null) {
            dataListener.onData(presenter.getTotalTips());
        }
    }

    public int getPageCount() {
        // Rounds up. With 2 rows by 4 columns and 19 modules, 19 / 8 gives 2 full pages, and since
        // 16 < 19 a third partial page is added; 16 modules give exactly 2.
        int itemCount = presenter.getRowCount() * presenter.getColumnCount();
        List<ModuleBean> modules = presenter.getModules();
        int pageCount = modules.size() / itemCount;
        return itemCount * pageCount < modules.size() ? pageCount + 1 : pageCount;
    }

    public void updatePageIndicator(int pageCount, int currentIndex) {
        // Old bars are always removed, so with one page or none the indicator ends up empty.
        pointLayout.removeAllViews();
        if (pageCount > 1) {
            // Each bar is 5 by 2 dp, with a 3 dp gap to the right of every bar except the last.
            int pointWidth = DensityUtil.dp2px(control.getContext(), 5.0F);
            int pointHeight = DensityUtil.dp2px(control.getContext(), 2.0F);
            int margin = DensityUtil.dp2px(control.getContext(), 3.0F);
            for (int i = 0; i < pageCount; i++) {
                LinearLayout pointView = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointWidth, pointHeight);
                if (i == currentIndex) {
                    pointView.setBackgroundResource(R.color.text_blue);
                } else {
                    pointView.setBackgroundResource(R.color.line);
                }
                if (i != pageCount - 1) {
                    params.setMargins(0, 0, margin, 0);
                }
                pointView.setLayoutParams(params);
                pointLayout.addView(pointView);
            }
        }
    }

    public void setSpanCount(int columnCount) {
        // Takes effect on the next rebuildPages.
        presenter.setColumnCount(columnCount);
    }

    public List<ModuleBean> getPageItems(int pageIndex) {
        int itemCount = presenter.getRowCount() * presenter.getColumnCount();
        // Example with 8 per page and 19 modules: page 2 gives start 16 and end 24, clamped to 19,
        // so 3 modules. A copy of the sublist is returned so each page keeps its own list.
        int start = pageIndex * itemCount;
        int end = start + itemCount;
        if (end > presenter.getModules().size()) {
            end = presenter.getModules().size();
        }
        return new ArrayList<>(presenter.getModules().subList(start, end));
    }

    public int clampSize(int size) {
        // Lets a short single row shrink its columns. With 4 columns, 2 modules give 2 columns,
        // while 0 or 6 modules give 4.
        int columnCount = presenter.getColumnCount();
        if (size < columnCount && size > 0) {
            return size;
        }
        return columnCount;
    }

    public void rebuildPages() {
        // The selected page is kept across rebuilds so refreshing the data does not jump back to
        // the first page.
        int currentItem = 0;
        if (viewPager != null) {
            currentItem = viewPager.getCurrentItem();
        }
        int pageCount = getPageCount();
        List<CardPagerAdapter.CardPage> cardPages = new ArrayList<>();
        if (pageCount > 0) {
            int i = 0;
            while (i < pageCount) {
                List<ModuleBean> pageModules = getPageItems(i);
                int columnCount = presenter.getColumnCount();
                // A single page is narrowed to its module count and centred; the pages of a
                // multi-page set keep the full column count and align to the top.
                if (pageCount == 1) {
                    columnCount = clampSize(pageModules.size());
                }
                ModuleCardView cardView = new ModuleCardView(getContext(), columnCount);
                int gravity;
                if (pageCount == 1) {
                    gravity = Gravity.CENTER;
                } else {
                    gravity = Gravity.TOP;
                }
                cardView.setGravity(gravity);
                cardView.setModules(pageModules, this);
                cardPages.add(cardView);
                i++;
            }
        }
        // A fresh adapter replaces the old pages on every rebuild.
        pagerAdapter = new CardPagerAdapter(cardPages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive so swiping between them does not recreate the grids.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        // Restores the page read at the start of the method; the indicator then uses whatever page
        // the pager actually settled on.
        viewPager.setCurrentItem(currentItem);
        updatePageIndicator(pageCount, viewPager.getCurrentItem());
    }

    public void initViews2() {
        // Inflated without a parent; it is attached as the card's content at the end of this
        // method.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wpl_module_card, null);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_module);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only recolours the bars made by updatePageIndicator, which creates one bar per
                // page in page order.
                for (int i = 0; i < pointLayout.getChildCount(); i++) {
                    if (i == position) { //判断是否是要改变的item
                        pointLayout.getChildAt(i).setBackgroundResource(R.color.text_blue);
                    } else {
                        pointLayout.getChildAt(i).setBackgroundResource(R.color.line);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setHeaderWithIconRes(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        setActionButton(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the manage screen with the current column count so its grids match the
                // card, using request code 0.
                ModuleCardManageActivity.launch(control.getFragment(), 0, presenter.getColumnCount());
            }
        });
        setContentViewWithHeight(rootView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void release() {
        // Outstanding menu and tips requests are cancelled and the manager's listener is cleared,
        // so no callback reaches this card after release. Afterwards presenter and control are
        // null, so the card must not load or rebuild again.
        if (presenter != null) {
            if (presenter.menuRequest != null && !presenter.menuRequest.isCanceled()) {
                presenter.menuRequest.cancel();
            }
            if (presenter.tipsRequest != null && !presenter.tipsRequest.isCanceled()) {
                presenter.tipsRequest.cancel();
            }
            if (presenter.listener != null) {
                presenter.listener = null;
            }
            presenter = null;
        }
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        if (control != null) {
            control = null;
        }
    }

    /**
     * Implemented by the card's host to receive the total tips after each data change.
     */
    public interface CardDataListener {
        void onData(Object data);
    }
}
