/*
 * Shows the chosen groups or discussion rooms as rows with a name, an optional introduction, an
 * avatar and a delete button. The list it is given is edited in place when a row is deleted. After
 * a delete, it checks the shared ChoosePersonManager lists and asks the hosting
 * ChooseOrderActivity to refresh when those lists are empty.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * @Description: 群组
 */
public class GroupRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<Map<String, String>> items;

    private Context context;

    /**
     * Picks which manager list, groups or rooms, the delete handler checks for emptiness.
     */
    private boolean isGroupMode = true;

    /**
     * Read once at construction from whether the "ccim" plugin is enabled; it selects the default
     * avatar image.
     */
    private boolean isFlock;

    public GroupRoomAdapter(Context context, List<Map<String, String>> items)
    {
        this.items = items;
        this.context = context;
        isFlock = AppConfig.getInstance().isPluginEnabled("ccim");
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Map<String, String> itemDate = items.get(position);
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        // The row layout is shared, and its menu icon is never shown for groups or rooms.
        viewHolder.menuIv.setVisibility(View.GONE);
        String name = "";
        // A non-empty groupname is used first, then roomname; a row with neither shows an empty
        // name.
        if (itemDate.containsKey("groupname") && !TextUtils.isEmpty(itemDate.get("groupname")))
        {
            name = itemDate.get("groupname");
        }
        else
        {
            if (itemDate.containsKey("roomname") && !TextUtils.isEmpty(itemDate.get("roomname")))
            {
                name = itemDate.get("roomname");
            }
        }
        viewHolder.nameTv.setText(name);
        String intro = itemDate.get("introduction");
        if (intro == null)
        {
            intro = "";
        }
        if (!TextUtils.isEmpty(intro))
        {
            viewHolder.titleTv.setText(intro);
            viewHolder.titleTv.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.titleTv.setVisibility(View.GONE);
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

        String photourl = itemDate.get("photourl");
        int head_res;
        // The same drawable serves as the avatar when there is no photourl and as the image-loader
        // fallback option.
        if (isFlock)
        {
            head_res = R.mipmap.img_flock_head_bg;
        }
        else
        {
            head_res = R.mipmap.img_group_head_bg;
        }
        if (TextUtils.isEmpty(photourl))
        {
            //加载默认头像
            viewHolder.headIv.setImageResource(head_res);
        }
        else
        {
            ImageLoader.getInstance().displayImage(photourl, viewHolder.headIv, AppContext.getImageOptions(head_res));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_order_adapter, parent, false);
        final GroupViewHolder holder = new GroupViewHolder(view);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getLayoutPosition maps the tapped view to the row to remove from items. Every
                // row is then redrawn so the last-row divider moves.
                items.remove(holder.getLayoutPosition());
                notifyDataSetChanged();
                // The emptiness check reads the manager's lists, so it reflects this removal only
                // if items is that same list. The context must be a ChooseOrderActivity, or the
                // cast throws ClassCastException.
                if ((isGroupMode && ChoosePersonManager.getInstance().selectedGroups.size() <= 0) || (!isGroupMode && ChoosePersonManager.getInstance().selectedRooms.size() <= 0))
                {
                    ((ChooseOrderActivity) context).refreshVisibility();
                }
            }
        });
        return holder;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameTv;

        public TextView titleTv;

        public RoundedImageView headIv;

        public Button deleteBtn;

        public View line;

        public View lastLine;

        public ImageView menuIv;

        private GroupViewHolder(View view)
        {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.choose_person_name_tv);
            titleTv = (TextView) view.findViewById(R.id.choose_person_title_tv);
            TextView headTv = (TextView) view.findViewById(R.id.choose_head_tv);
            headIv = (RoundedImageView) view.findViewById(R.id.choose_head_iv);
            deleteBtn = (Button) view.findViewById(R.id.choose_person_delete_btn);
            line = view.findViewById(R.id.choose_person_line);
            lastLine = view.findViewById(R.id.choose_person_lastline);
            menuIv = (ImageView) view.findViewById(R.id.iv_menu);
        }
    }
}
