/*
 * Shows the selected people as rows with a name, an optional organization name, an avatar and a
 * delete button that is hidden for people in the manager's unselectable list. Deleting removes the
 * row from the list given to the constructor. When ChoosePersonManager.selectedPersons is then
 * empty, it asks the hosting ChooseOrderActivity to refresh.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * @Description: 人员适配器
 */
public class PersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<Map<String, String>> items;

    private Context context;

    public PersonAdapter(Context context, List<Map<String, String>> items)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Map<String, String> t = items.get(position);
        PersonViewHolder viewHolder = (PersonViewHolder) holder;
        viewHolder.nameTv.setText(t.get("displayname"));
        // The organization line appears whenever the "ouname" key exists, even if its value is
        // null.
        if (t.containsKey("ouname"))
        {
            viewHolder.titleTv.setText(t.get("ouname"));
            viewHolder.titleTv.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.titleTv.setVisibility(View.GONE);
        }
        // People preset as unselectable get no delete button, which matches
        // removeSelectablePersons keeping them in the selection.
        if (ChoosePersonManager.getInstance().isUnableSelect(t.get("userguid"), t.get("sequenceid")))
        {
            viewHolder.deleteBtn.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.deleteBtn.setVisibility(View.VISIBLE);
        }
        // The last row shows lastLine in place of the normal divider.
        if (position == getItemCount() - 1)
        {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.lastLine.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.lastLine.setVisibility(View.GONE);
        }

        // photourl is expanded to a full URL before it is passed on. The display name is passed
        // alongside the image and text views.
        AvatarBinder.bindAvatar(viewHolder.headIv, viewHolder.headTv, t.get("displayname"), AppConfig.getInstance().getFullUrl(t.get("photourl")));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_order_adapter, parent, false);
        final PersonViewHolder holder = new PersonViewHolder(view);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes from items by the row's layout position, then redraws every row so the
                // last-row divider updates.
                items.remove(holder.getLayoutPosition());
                notifyDataSetChanged();
                // This reads the manager's list, so it reflects the removal only when items is
                // that list. The context must be a ChooseOrderActivity, or the cast throws
                // ClassCastException.
                if (ChoosePersonManager.getInstance().selectedPersons.size() <= 0)
                {
                    ((ChooseOrderActivity) context).refreshVisibility();
                }
            }
        });
        return holder;
    }

    private class PersonViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameTv;

        public TextView titleTv;

        public TextView headTv;

        public RoundedImageView headIv;

        public Button deleteBtn;

        public View line;

        public View lastLine;

        private PersonViewHolder(View view)
        {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.choose_person_name_tv);
            titleTv = (TextView) view.findViewById(R.id.choose_person_title_tv);
            headTv = (TextView) view.findViewById(R.id.choose_head_tv);
            headIv = (RoundedImageView) view.findViewById(R.id.choose_head_iv);
            deleteBtn = (Button) view.findViewById(R.id.choose_person_delete_btn);
            line = view.findViewById(R.id.choose_person_line);
            lastLine = view.findViewById(R.id.choose_person_lastline);
        }
    }
}
