/*
 * Helpers for full-width rows in grids. bindSpanSize wraps a GridLayoutManager's span lookup with
 * a callback. setFullSpan marks a staggered-grid item as spanning every column.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * 用于RecyclerView的header和footer在GridLayoutManager下的分布调整。
 */
public class RecyclerViewUtils {
	public static void bindSpanSize(RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
		// The wrapped adapter is attached first, so any span lookup it installs becomes oldLookup
		// and the callback can still delegate to it.
		adapter.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutManager.getSpanSizeLookup();
			// Replaces the lookup outright, so each call wraps the lookup that was current at the
			// time.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return callback.getSpanSize(gridLayoutManager, oldLookup, position);
				}
			});
			gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
		}
	}

	public static void setFullSpan(RecyclerView.ViewHolder holder) {
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// Other layout managers' params are left untouched, so this does nothing outside a
		// staggered grid.
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
	}

	public interface SpanSizeCallback {
		int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
	}
}
