/*
 * An expandable group list whose child rows show checkboxes tied to the ChoosePersonManager's
 * selected groups and rooms. Each time a row is bound, its check state is reset from the manager.
 * Clicks on the row or on its checkbox are passed to OnChildCheckListener with the new checked
 * state, and the listener is expected to update the manager. In single-select mode, a row click
 * clears the checkbox of the previously clicked row.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quaralia.app.adapter.ChatGroupAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoosePersonListAdapter extends ChatGroupAdapter {

    /**
     * Only controls whether child checkboxes are forced visible. The uncheck-previous logic reads
     * the manager's singleSelect instead. The value is unboxed in getChildView, so it must not be
     * set to null.
     */
    private Boolean singleSelect = false;
    private OnChildCheckListener listener;
    /**
     * Holds the checkbox view last toggled through a row click, not a position.
     */
    private CheckBox lastChecked;

    public ChoosePersonListAdapter(Context context, List<Map<String, String>> groupList, List<List<Map<String, String>>> childList) {
        super(context, groupList, childList);
    }

    /**
     * Flattens every child list in group order, whatever the check state. For example [[a,b],[c]]
     * gives [a,b,c].
     */
    public List<Map<String, String>> getSelectedPersons() {
        List<Map<String, String>> result = new ArrayList<>();
        for (List<Map<String, String>> persons : childList) {
            result.addAll(persons);
        }
        return result;
    }

    public void setOnChildCheckListener(OnChildCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // Relies on the superclass having stored a ChildViewHolder as the row's tag.
        final ChildViewHolder holder = (ChildViewHolder) view.getTag();
        if (singleSelect && !ChoosePersonManager.getInstance().hideCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        if (ChoosePersonManager.getInstance().isGroupOrRoomSelected(getChild(groupPosition, childPosition))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // When checkboxes are hidden, isChecked is forced to false and the listener always
        // receives true. Otherwise the box flips, and the reported value is the new state: an
        // unchecked box becomes checked and reports true.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox checkBox = holder.checkBox;
                if (!checkBox.isEnabled()) {
                    return;
                }
                boolean isChecked = checkBox.isChecked();
                if (ChoosePersonManager.getInstance().hideCheckBox) {
                    isChecked = false;
                } else {
                    if (isChecked) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                        if (ChoosePersonManager.getInstance().singleSelect && lastChecked != null && lastChecked != checkBox) {
                            lastChecked.setChecked(false);
                        }
                    }
                    lastChecked = checkBox;
                }
                if (listener != null) {
                    listener.onChildCheck(groupPosition, childPosition, !isChecked);
                }
            }
        });

        // A CheckBox toggles itself before its click listener runs, so the reported state is
        // already the new one. This path does not update lastChecked.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChildCheck(groupPosition, childPosition, holder.checkBox.isChecked());
                }
            }
        });

        return view;
    }

    public void setSingleSelect(Boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public interface OnChildCheckListener {
        void onChildCheck(int groupPosition, int childPosition, boolean isChecked);
    }
}
