package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

/**
 * Message categories in the notification settings, each with a no-disturb switch (on while the
 * category's "isenable" is not 1). The switch's tag is its position for the callback.
 */
public class MsgTypeAdapter extends RecyclerView.Adapter<MsgTypeAdapter.Holder> {
    private final Context context;
    private final List<Map<String, Object>> items;
    private SwitchButton.OnCheckedChangeListener callback;

    public MsgTypeAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public void setCallback(SwitchButton.OnCheckedChangeListener callback) {
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_msgtype_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, Object> item = items.get(position);
        Object name = item.get("typename");
        holder.name.setText(name == null ? "" : name.toString());
        // The listener is detached while the state is set, so binding does not count as a tap.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setTag(position);
        holder.toggle.setChecked(!(item.containsKey("isenable") && ConfigUtil.parseInt(item.get("isenable")) == 1));
        holder.toggle.setOnCheckedChangeListener(callback);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final SwitchButton toggle;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_typename);
            toggle = itemView.findViewById(R.id.tb_msg_nodisturb);
        }
    }
}
