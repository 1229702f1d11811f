/*
 * Reads each row from a loosely typed map and binds it into the shared card-item layout, setting
 * the name, an unread badge and the pinned background in one pass. When a tab was given, a second
 * pass overwrites the name with "title", colours it by read state and reuses the badge view to
 * show "sendtime". Taps and long presses go to the listeners with the holder's current adapter
 * position.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the message tab: a message category ("typename") or a recent chat ("title"), with its
 * unread count ("tips") and, when pinned ("istop" = "1"), a grey background. Built with a tab
 * (history of a category: 1 unread, 0 all, -1 plain), rows are messages: title and send time, in
 * grey once read ("status" 1).
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Holder> {

    private Context context;
    private List<Map<String, Object>> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * An Integer so that null can stand for "no tab"; only the three-argument constructor sets it.
     */
    private Integer tabPosition;

    public MessageListAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public MessageListAdapter(Context context, List<Map<String, Object>> items, int tabPosition) {
        this(context, items);
        this.tabPosition = tabPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_card_item_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Map<String, Object> item = items.get(position);
        // "typename" wins whenever the key exists, even with a null value, which then shows an
        // empty name.
        Object name = item.containsKey("typename") ? item.get("typename") : item.get("title");
        holder.textTv.setText(name == null ? "" : name.toString());
        int tips = ConfigUtil.parseInt(item.get("tips"));
        // The badge text is capped: 7 shows "7", and 150 shows "99+".
        holder.tipsTv.setText(tips > 99 ? "99+" : String.valueOf(tips));
        // A count of zero or less hides the badge.
        holder.tipsTv.setVisibility(tips > 0 ? View.VISIBLE : View.GONE);
        // String.valueOf turns a missing key into "null", and both the Integer 1 and the String
        // "1" match.
        boolean top = TextUtils.equals("1", String.valueOf(item.get("istop")));
        // Light grey for pinned rows and white otherwise; it is set on every bind, so a recycled
        // row loses an earlier pinned colour.
        holder.itemView.setBackgroundColor(top ? 0xFFF2F2F2 : 0xFFFFFFFF);
        if (tabPosition != null) {
            // String.valueOf prints "null" when "title" or "sendtime" is missing.
            holder.textTv.setText(String.valueOf(item.get("title")));
            // Read messages are grey (0xFF999999) and unread ones dark (0xFF333333).
            holder.textTv.setTextColor(TextUtils.equals("1", String.valueOf(item.get("status"))) ? 0xFF999999 : 0xFF333333);
            holder.tipsTv.setText(String.valueOf(item.get("sendtime")));
            // Forced visible because the badge view now holds the send time, which overrides the
            // tips > 0 rule above.
            holder.tipsTv.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(MessageListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the press unconsumed, so it can still end as a click.
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(MessageListAdapter.this, v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView textTv;
        TextView tipsTv;

        Holder(View view) {
            super(view);
            textTv = view.findViewById(R.id.tv_text);
            tipsTv = view.findViewById(R.id.tv_tips);
        }
    }
}
