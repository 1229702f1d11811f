/*
 * Lists the manager's selected ous directly from ChoosePersonManager.ouList, without a copy of its
 * own. Each row shows the name and user count and has a delete button. The button removes that
 * entry from the manager and redraws the list. When the list becomes empty, it asks the hosting
 * ChooseOrderActivity to refresh its visibility, so the context must be that activity.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.workplatform.wssb.ykb.R;

import java.util.Map;

public class SelectedOuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public SelectedOuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Read live from the manager, so changes made elsewhere show only after a notify call.
        return ChoosePersonManager.getInstance().ouList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> item = ChoosePersonManager.getInstance().ouList.get(position);
        SelectedOuViewHolder selectedOuViewHolder = (SelectedOuViewHolder) holder;
        selectedOuViewHolder.nameText.setText(item.get("ouname"));
        // item.get returns a String, so setText takes it as text, not as a resource id.
        selectedOuViewHolder.countText.setText(item.get("usercount"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_ou_adapter, parent, false);

        final SelectedOuViewHolder holder = new SelectedOuViewHolder(view);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at creation, so a recycled holder
                // removes the row it currently shows.
                ChoosePersonManager.getInstance().ouList.remove(holder.getLayoutPosition());
                SelectedOuAdapter.this.notifyDataSetChanged();
                if (ChoosePersonManager.getInstance().ouList.size() <= 0) {
                    ((ChooseOrderActivity) context).refreshVisibility();
                }
            }
        });
        return holder;
    }

    private class SelectedOuViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public Button deleteButton;

        private SelectedOuViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.choose_ou_name_tv);
            countText = itemView.findViewById(R.id.choose_tv_count);
            deleteButton = itemView.findViewById(R.id.choose_ou_delete_btn);
        }
    }
}
