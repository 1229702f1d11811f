/*
 * Wraps another RecyclerView adapter and arranges items as header views, then inner items, then
 * footer views. Header and footer views are stored as fixed View objects keyed by their view type,
 * and positions are mapped between the outer list and the inner adapter by subtracting the header
 * count. For a GridLayoutManager, the span lookup makes header and footer rows fill the full
 * width. For a StaggeredGridLayoutManager, onViewAttachedToWindow does the same.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用RecyclerView方式实现ListView的HeaderView和FooterView
 */
public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private RecyclerView.Adapter innerAdapter;

	private SparseArrayCompat<View> headerViews = new SparseArrayCompat();
	private SparseArrayCompat<View> footerViews = new SparseArrayCompat();

	public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
		this.innerAdapter = adapter;
	}

	private int getInnerItemCount() {
		return this.innerAdapter.getItemCount();
	}

	private boolean isFooterPosition(int layoutPosition) {
		return layoutPosition >= getHeaderCount() + getInnerItemCount();
	}

	private boolean isHeaderPosition(int layoutPosition) {
		return layoutPosition < this.getHeaderCount();
	}

	public void addFooterView(View view) {
		// The view type is 200000 plus the current footer count, so the first footer gets 200000,
		// the next 200001, and so on. After clearFooterViews the numbering starts again at 200000.
		// Inner adapter view types must not use these values.
		this.footerViews.put(this.footerViews.size() + 200000, view);
	}

	public int getFooterCount() {
		return this.footerViews.size();
	}

	public int getHeaderCount() {
		return this.headerViews.size();
	}

	@Override
	public int getItemCount() {
		return this.getHeaderCount() + this.getFooterCount() + this.getInnerItemCount();
	}

	@Override
	public int getItemViewType(int layoutPosition) {
		if (isHeaderPosition(layoutPosition))
			return this.headerViews.keyAt(layoutPosition);
		if (isFooterPosition(layoutPosition))
			return this.footerViews.keyAt(layoutPosition - this.getHeaderCount() - this.getInnerItemCount());
		return this.innerAdapter.getItemViewType(layoutPosition - this.getHeaderCount());
	}

	public void clearFooterViews() {
		this.footerViews.clear();
	}

	/**
	 * 对于GridLayoutManager类型的Adapter对headerView和footerView平均分布进行调整
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerViewUtils.bindSpanSize(this.innerAdapter, recyclerView, new RecyclerViewUtils.SpanSizeCallback() {
			@Override
			public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
				// Headers and footers fill the whole row; other positions go to the lookup that
				// existed before, with the position unchanged.
				int viewType = HeaderFooterAdapter.this.getItemViewType(position);
				if ((HeaderFooterAdapter.this.headerViews.get(viewType) != null))
					return layoutManager.getSpanCount();
				else if ((HeaderFooterAdapter.this.footerViews.get(viewType) != null))
					return layoutManager.getSpanCount();
				else if (oldLookup != null)
					return oldLookup.getSpanSize(position);
				else
					return 1;
			}
		});
	}

	/**
	 * 绑定View
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders wrap fixed views, so there is nothing to bind for them.
		if (isHeaderPosition(position))
			return;

		if (isFooterPosition(position))
			return;

		// The inner adapter receives positions starting at 0 for its own first item.
		this.innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
	}

	/**
	 * 创建View
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Looking up by view type tells header and footer types apart from inner types, which go
		// to the wrapped adapter.
		if (this.headerViews.get(viewType) != null)
			return ViewHolderFactory.createViewHolder(parent.getContext(), this.headerViews.get(viewType));
		if (this.footerViews.get(viewType) != null)
			return ViewHolderFactory.createViewHolder(parent.getContext(), this.footerViews.get(viewType));
		return innerAdapter.onCreateViewHolder(parent, viewType);
	}


	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// Header and footer holders only get the full span, which matters only for staggered grids.
		// Only the inner adapter's own holders are passed on to it.
		int position = holder.getLayoutPosition();
		if (isHeaderPosition(position) || isFooterPosition(position))
			RecyclerViewUtils.setFullSpan(holder);
		else
			this.innerAdapter.onViewAttachedToWindow(holder);
	}
}
