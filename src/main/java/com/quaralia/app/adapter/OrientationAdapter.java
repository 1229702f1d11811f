/*
 * Binds a list of string maps as a breadcrumb row, with each entry showing its "ouname" value.
 * Every entry but the last is blue, shows its arrow, and passes taps to the listener set through
 * setOnItemClickListener. Listeners can read the tapped entry back with getItem.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

/**
 * Horizontal breadcrumb of the unit path (ouname of each entry); the last entry is the current
 * unit and is not tappable.
 */
public class OrientationAdapter extends RecyclerView.Adapter<OrientationAdapter.Holder> {

    private final Context context;
    private final List<Map<String, String>> items;
    private OnItemClickListener listener;

    public OrientationAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_orientation_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // With three items, only position 2 counts as last, measured against the list's size at
        // bind time.
        boolean last = position == items.size() - 1;
        holder.nameTv.setText(items.get(position).get("ouname"));
        holder.nameTv.setTextColor(context.getResources().getColor(last ? R.color.text_grey : R.color.text_blue));
        holder.arrowTv.setVisibility(last ? View.GONE : View.VISIBLE);
        // Passing null clears any listener a recycled holder kept from binding a tappable entry.
        holder.itemView.setOnClickListener(last ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so it follows later list
                // changes. The check below skips -1, which the holder reports when it has no
                // current adapter position.
                int index = holder.getAdapterPosition();
                if (listener != null && index >= 0) {
                    listener.onItemClick(OrientationAdapter.this, v, index);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView arrowTv;

        Holder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.tv_orientation_name);
            arrowTv = view.findViewById(R.id.tv_orientation_arrow);
        }
    }
}
