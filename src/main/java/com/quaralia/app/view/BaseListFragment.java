/*
 * Shows a paged list of message rows in a RecyclerView with pull-to-refresh and a load-more
 * footer, driven by a TabView presenter. onActivityCreated sets the layout and wires the views,
 * then loadData creates and starts the presenter. The presenter calls back showPage with each
 * page, which builds the adapters on first use and adds or removes the footer according to
 * hasNext. Scrolling until the footer is the last visible row calls presenter.showSuccess. Item
 * clicks, the right navigation icon, refresh and activity results are all forwarded to the
 * presenter, and subclasses override loadData to start a different presenter.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.app.adapter.MessageListAdapter;
import com.quaralia.app.contract.PageResultView;
import com.quaralia.app.contract.TabView;
import com.quaralia.app.presenter.MessageListPresenter2;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.ui.widget.ListFootLoadView;
import com.quaralia.ui.widget.recycler.HeaderFooterAdapter;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

public class BaseListFragment extends BaseFragment implements PageResultView , SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnItemLongClickListener{
	/**
	 * Created in loadData, so it is null until onActivityCreated has run; the click, scroll,
	 * refresh, result and destroy handlers all call it without a null check.
	 */
	protected TabView presenter;
	SwipeRefreshLayout refreshLayout;
	RecyclerView recyclerView;
	/**
	 * Wraps listAdapter so footLoadView can be appended; both are built together on the first
	 * showPage call and reused afterwards.
	 */
	private HeaderFooterAdapter footerAdapter;
	private MessageListAdapter listAdapter;
	/**
	 * Footer row created in initRecyclerView; the scroll listener compares the last visible item
	 * view with this exact instance to tell that the end of the list is on screen.
	 */
	private ListFootLoadView footLoadView;

	@Override
	public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
		// Taps that arrive while the host activity is finishing are dropped before they reach the
		// presenter.
		if (getActivity().isFinishing()) {
			return;
		}
		presenter.showProgress(position);
	}

	@Override
	public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
		// Long presses are dropped the same way; otherwise the position goes to
		// presenter.setIndex.
		if (getActivity().isFinishing()) {
			return;
		}
		presenter.setIndex(position);
	}


	@Override
	public void showPage(boolean isLoadMore, boolean hasNext, List<Map<String, Object>> items, int tabPosition){
		// Pages can arrive after the fragment has lost its activity, so the callback does nothing
		// when there is no activity or it is finishing.
		if(null == getActivity() || getActivity().isFinishing()){
			return;
		}
		// The loading overlay and the swipe spinner are both cleared before any list work, so even
		// the early return below leaves no spinner showing.
		hideLoading();
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		// These views are only set by initRecyclerView; without them the page cannot be shown.
		if(recyclerView == null || footLoadView == null){
			return;
		}
		// Applies only to a fresh page (not load-more) that has rows while a footer is attached;
		// for example, a 120 px footer makes the list scroll by -120.
		if (!isLoadMore && items.size() > 0 && footerAdapter != null && footerAdapter.getFooterCount() > 0) {
			//当加载完数据后,回滚相应距离
			recyclerView.scrollBy(0, -footLoadView.getHeight());
		}
		// First page only: creates the layout manager and the adapters with this page's items and
		// tabPosition, and registers this fragment for clicks. Later calls do not hand items to
		// the adapter; they only refresh it below.
		if (listAdapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			listAdapter = new MessageListAdapter(getContext(), items, tabPosition);
			listAdapter.setOnItemLongClickListener(this);
			listAdapter.setOnItemClickListener(this);
			footerAdapter = new HeaderFooterAdapter<>(listAdapter);
			recyclerView.setAdapter(footerAdapter);
		}
		if (footerAdapter != null) {
			// hasNext true keeps a single footer, added only when none is present; false removes
			// every footer so the list ends at its last row.
			if (hasNext) {
				if (footerAdapter.getFooterCount() <= 0) {
					footerAdapter.addFooterView(footLoadView);
				}
			} else {
				footerAdapter.clearFooterViews();
			}
			footerAdapter.notifyDataSetChanged();
		}
		// An empty page shows the empty-state image, with the no-unread text for tab 1 and the
		// general no-history text for every other tab; a page with rows hides the status view.
		if(items.isEmpty()){
			if (tabPosition == 1) {
				pageControl.getNavigationView().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_unread_history));
			}else {
				pageControl.getNavigationView().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_history));
			}
		}else{
			pageControl.getNavigationView().hideStatus();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout must be set before initRecyclerView looks up its views, and the presenter
		// starts only after the views and the status control exist, because showPage uses them.
		setLayout(R.layout.wpl_messagehistory_activity);
		initRecyclerView();
		loadData();
    }

	public void initRecyclerView() {
		// Icon 0 on the right of the navigation bar becomes the settings button; its tap arrives
		// in onNbRight with position 0.
		pageControl.getNavigationBar().getViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_setting_nav_btn);
		pageControl.getNavigationBar().getViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.rv);
		footLoadView = new ListFootLoadView(getContext());
		// A PageLayout inside fl_status becomes the page's navigation view, and showPage and
		// onActivityResult use it for the empty-state message.
		FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
		StatusControl statusControl = new PageLayout(pageControl, fl_status, recyclerView);
		fl_status.addView(statusControl.getView());
		pageControl.setNavigationView(statusControl);

		refreshLayout.setOnRefreshListener(this);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				//当滚动停止并且有数据加载时,调用加载数据方法
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// When scrolling stops, the view at the last visible position is compared by
					// identity with footLoadView, so presenter.showSuccess runs only when the
					// footer is actually laid out on screen.
					LinearLayoutManager ll = (LinearLayoutManager) recyclerView.getLayoutManager();
					View itemView = ll.findViewByPosition(ll.findLastVisibleItemPosition());
					if (itemView == footLoadView) {
						presenter.showSuccess();
					}
				}
			}
		});

		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	public void loadData(){
		// The spinner is turned on before the presenter starts so that the first showPage can
		// clear it.
		refreshLayout.setRefreshing(true);
		presenter = new MessageListPresenter2(pageControl, this);
		presenter.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled: the presenter refreshes, the adapter
		// redraws, and the no-history message shows until a later showPage hides it.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			presenter.refresh();
			if (footerAdapter != null) {
				footerAdapter.notifyDataSetChanged();
			}
			pageControl.getNavigationView().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_history));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// presenter.init() is the teardown call here and runs after super.onDestroy.
		presenter.init();
	}

	@Override
	public void onNbRight(View v, int position) {
		if (position == 0) {
			presenter.clearSelection();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh stops its own spinner only when presenter.hasMore() is false;
		// otherwise the spinner is left for showPage to clear.
		if (!presenter.hasMore()) {
			refreshLayout.setRefreshing(false);
		}
	}
}
