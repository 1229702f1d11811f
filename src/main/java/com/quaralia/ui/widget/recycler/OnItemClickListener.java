/*
 * Click callback receiving the adapter, the view and its position.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
	void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}
