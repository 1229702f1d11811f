package com.quaralia.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes RecyclerView holders around views prepared elsewhere (the header and footer views of
 * HeaderFooterAdapter), which need no binding.
 */
public class ViewHolderFactory {

    public static RecyclerView.ViewHolder createViewHolder(Context context, View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }
}
