/*
 * Builds an expandable list from two parallel lists: groupList[i] supplies the section header and
 * childList[i] its rows, so the indices of the two lists must line up. Header views show the
 * section title with the count that getChildrenCount reports, and child views decide per map
 * whether they show a room or a group. Child rows keep their ChildViewHolder in the convertView
 * tag so recycled rows skip the view lookups. The protected lists and the public holder let
 * subclasses reach both the data and the row views. Ids are plain positions and hasStableIds is
 * false, so the list does not track items across data changes.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of IM chat groups and rooms: one section per kind (title under "title"), its
 * children are groups (groupid, groupname) or rooms (roomid, roomname). The child rows carry a
 * check box, hidden here, that choosers show.
 */
public class ChatGroupAdapter extends BaseExpandableListAdapter {

    protected Context context;
    protected List<Map<String, String>> groupList;
    protected List<List<Map<String, String>>> childList;

    public ChatGroupAdapter(Context context, List<Map<String, String>> groupList, List<List<Map<String, String>>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        // A null groupList gives an empty list rather than an error.
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Tolerates a childList shorter than groupList: with 3 groups and 2 child lists, section 2
        // reports 0 children.
        return childList == null || groupPosition >= childList.size() ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, unique within one section; because hasStableIds returns false,
        // the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused header view is kept as it is, and only its title text is set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_chatgroup_group_adapter, parent, false);
        }
        Map<String, String> group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_chatgroup_title)).setText(group.get("title") + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_chatgroup_child_adapter, parent, false);
            holder = new ChildViewHolder(convertView);
            // The holder is kept as the tag so that later binds of this row reuse it instead of
            // calling findViewById three more times.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Map<String, String> child = getChild(groupPosition, childPosition);
        // A row counts as a room only when "roomid" is present and non-empty; otherwise it is
        // shown with "groupname" and the group icon, even if that key is absent.
        boolean room = !TextUtils.isEmpty(child.get("roomid"));
        holder.nameTv.setText(room ? child.get("roomname") : child.get("groupname"));
        holder.headIv.setImageResource(room ? R.mipmap.img_flock_head_bg : R.mipmap.img_group_head_bg);
        // Reset to GONE on every bind, so a recycled row never keeps a check box it showed in an
        // earlier use.
        holder.checkBox.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Views of a child row, kept as the row's tag.
     */
    public static class ChildViewHolder {
        /**
         * These fields are public so code outside the adapter can reach them through the row's
         * tag.
         */
        public CheckBox checkBox;
        public ImageView headIv;
        public TextView nameTv;

        ChildViewHolder(View view) {
            checkBox = view.findViewById(R.id.cb_chatgroup_child);
            headIv = view.findViewById(R.id.iv_chatgroup_head);
            nameTv = view.findViewById(R.id.tv_chatgroup_name);
        }
    }
}
