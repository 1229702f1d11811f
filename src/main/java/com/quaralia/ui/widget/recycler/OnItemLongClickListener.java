/*
 * Long-press callback receiving the adapter, the pressed view and its position.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemLongClickListener {
	void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}
