/*
 * Each row is a map, and its view type is decided per position by the presence of a "userguid"
 * key. onBindViewHolder then fills either the user branch (name, optional title, avatar) or the OU
 * branch (name, group icon, arrow). Both types inflate the same person-chooser layout, so each
 * bind sets the visibility of all the shared views again. The keyword from setKeyword is applied
 * at bind time by highlight, and taps and long presses go to the listeners with the row's current
 * adapter position.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

/**
 * Contact list of OUs (view type 0, "ouguid"/"ouname") and users (view type 1, "userguid"/
 * "displayname"/"title"/"photourl"); a keyword set by a search is shown in blue in the names.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.Holder> {

    protected Context context;
    protected List<Map<String, String>> items;
    private String keyword;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ContactListAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    public Map<String, String> getItem(int position) {
        // Returns null for any out-of-range position, including the -1 that getAdapterPosition
        // gives for a row being removed, so click handlers can pass the position straight in.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setKeyword(String keyword) {
        // The keyword is only stored here: rows already on screen keep their old highlight until
        // the adapter is notified. A null or empty keyword turns highlighting off.
        this.keyword = keyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the presence of the key counts, so a user map whose "userguid" value is null is
        // still type 1, and any map without that key is shown as an OU.
        return items.get(position).containsKey("userguid") ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because both types share one layout.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_choose_person_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Map<String, String> item = items.get(position);
        // This adapter never shows these two views, and hiding them on each bind keeps every
        // holder in that state.
        holder.checkBox.setVisibility(View.GONE);
        holder.countTv.setVisibility(View.GONE);
        if (getItemViewType(position) == 1) {
            holder.nameTv.setText(highlight(item.get("displayname")));
            String title = item.get("title");
            holder.subtitleTv.setText(title);
            // A missing or empty title collapses the subtitle line.
            holder.subtitleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            holder.arrowIv.setVisibility(View.GONE);
            // photourl is resolved to a full URL through AppConfig before binding, and displayname
            // is passed along with headTv to AvatarBinder.
            AvatarBinder.bindAvatar(holder.headIv, holder.headTv, item.get("displayname"), AppConfig.getInstance().getFullUrl(item.get("photourl")));
        } else {
            holder.nameTv.setText(highlight(item.get("ouname")));
            holder.subtitleTv.setVisibility(View.GONE);
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.headIv.setImageResource(R.mipmap.img_group_head_bg);
            // OU rows show the fixed group icon with no text over it.
            holder.headTv.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(ContactListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    // Returning false leaves the press unconsumed, so it can still end as an
                    // ordinary click.
                    return false;
                }
                longClickListener.onItemLongClick(ContactListAdapter.this, v, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private CharSequence highlight(String text) {
        // The text comes back unchanged for null text, no keyword, or no match.
        if (text == null || TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Only the first occurrence is coloured, and matching is case-sensitive: for the text
        // "Anna Hanna" and the keyword "nna", start is 1 and the span covers indices 1 to 4,
        // leaving the second match plain.
        int start = text.indexOf(keyword);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)),
                start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** A row of wpl_choose_person_adapter, also the person chooser's. */
    public static class Holder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView headIv;
        public TextView headTv;
        public TextView nameTv;
        public TextView subtitleTv;
        public TextView countTv;
        public ImageView arrowIv;

        Holder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.choose_person_cb);
            headIv = view.findViewById(R.id.choose_head_iv);
            headTv = view.findViewById(R.id.choose_head_tv);
            nameTv = view.findViewById(R.id.choose_person_name_tv);
            subtitleTv = view.findViewById(R.id.choose_person_title_tv);
            countTv = view.findViewById(R.id.choose_person_count_tv);
            arrowIv = view.findViewById(R.id.choose_person_arrow_iv);
        }
    }
}
