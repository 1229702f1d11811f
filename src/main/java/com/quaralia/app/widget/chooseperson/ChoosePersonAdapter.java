package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.adapter.ContactListAdapter;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of the person chooser over maps: units or groups (view type 0) and persons (view type 1,
 * the rows with a userguid). Ticks are read from ChoosePersonManager on every bind; blocked
 * persons are shown ticked and disabled. A person row's subtitle is the template with each
 * {key} replaced by the row's value (no template, no subtitle).
 */
public class ChoosePersonAdapter extends ContactListAdapter {

    private static final Pattern KEY = Pattern.compile("\\{(\\w+)\\}");

    private final String template;
    private boolean showCount = true;
    private com.quaralia.ui.widget.recycler.OnItemClickListener rowClickListener;
    private OnItemClickListener clickListener;
    private OnItemCheckListener checkListener;

    public ChoosePersonAdapter(Context context, List<Map<String, String>> items) {
        this(context, items, null);
    }

    public ChoosePersonAdapter(Context context, List<Map<String, String>> items, String template) {
        super(context, items);
        this.template = template;
    }

    /**
     * Whether unit rows show their member count (usercount).
     */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    /**
     * Taps on unit or group rows (e.g. to open them); person rows toggle their tick.
     */
    public void setOnItemClickListener(com.quaralia.ui.widget.recycler.OnItemClickListener listener) {
        rowClickListener = listener;
    }

    /**
     * Each toggle of a row with its new state (search results).
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        Map<String, String> item = items.get(position);
        ChoosePersonManager manager = ChoosePersonManager.getInstance();
        boolean person = getItemViewType(position) == 1;
        boolean blocked = person && manager.isUnableSelect(item.get("userguid"), item.get("sequenceid"));
        if (person) {
            String subtitle = fill(item);
            holder.subtitleTv.setText(subtitle);
            holder.subtitleTv.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            holder.checkBox.setChecked(blocked || manager.isPersonSelected(item));
        } else {
            boolean hasCount = showCount && !TextUtils.isEmpty(item.get("usercount"));
            holder.countTv.setText(hasCount ? "(" + item.get("usercount") + ")" : "");
            holder.countTv.setVisibility(hasCount ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(manager.containsOu(item.get("ouguid")));
        }
        holder.checkBox.setEnabled(!blocked);
        holder.checkBox.setVisibility(manager.hideCheckBox ? View.GONE : View.VISIBLE);

        // A CheckBox toggles itself before its click listener runs, so isChecked() is the new
        // state here.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChecked(holder, holder.checkBox.isChecked());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index < 0) {
                    return;
                }
                if (getItemViewType(index) == 0 && rowClickListener != null) {
                    rowClickListener.onItemClick(ChoosePersonAdapter.this, v, index);
                } else if (holder.checkBox.isEnabled()) {
                    // With hidden boxes a tap always picks.
                    boolean checked = ChoosePersonManager.getInstance().hideCheckBox || !holder.checkBox.isChecked();
                    holder.checkBox.setChecked(checked);
                    notifyChecked(holder, checked);
                }
            }
        });
    }

    private void notifyChecked(Holder holder, boolean checked) {
        int index = holder.getAdapterPosition();
        if (index < 0) {
            return;
        }
        int type = getItemViewType(index);
        if (checkListener != null) {
            checkListener.onItemChecked(index, checked, type);
        }
        if (clickListener != null) {
            clickListener.onItemClick(index, checked, type);
        }
    }

    private String fill(Map<String, String> item) {
        if (TextUtils.isEmpty(template)) {
            return "";
        }
        Matcher matcher = KEY.matcher(template);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            String value = item.get(matcher.group(1));
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position, boolean isChecked, int contentType);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isChecked, int contentType);
    }
}
