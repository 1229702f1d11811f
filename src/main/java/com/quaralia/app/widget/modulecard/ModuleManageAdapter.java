/*
 * Backs the two grids of the manage screen. Each cell shows a module's icon and name plus a
 * button, a delete mark in edit mode and an add mark otherwise, and tapping the button sends the
 * cell's position to the listener. In edit mode one extra placeholder cell with a dotted
 * background is appended after the modules and is never bound to a module.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ModuleManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list the activity edits; this adapter only reads it.
     */
    public List<ModuleBean> modules;

    private Context context;

    private ImageLoader imageLoader;

    private OnItemClickListener itemClickListener;

    /**
     * True for the favourites grid. It adds the placeholder cell and is put on every button as its
     * tag, which the activity reads to know which list was tapped.
     */
    private boolean editMode;

    public ModuleManageAdapter(Context context, List<ModuleBean> modules, boolean editMode) {
        this.modules = modules;
        this.context = context;
        this.editMode = editMode;
        imageLoader = ImageLoader.getInstance();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (editMode) {
            // One more than the module count, for the placeholder; 4 favourites give 5 cells.
            return modules.size() + 1;
        }
        return modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the last cell in edit mode; every other cell is type 0.
        if (editMode && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ModuleManageViewHolder holder1 = (ModuleManageViewHolder) holder;
        // Uses the holder's adapter position rather than the position argument.
        if (getItemViewType(holder.getAdapterPosition()) == 0) {

            holder1.icon.setVisibility(View.VISIBLE);
            holder1.title.setVisibility(View.VISIBLE);
            holder1.button.setTag(editMode);
            if (editMode) {
                holder1.button.setImageResource(R.mipmap.img_delect_apply_btn);
                // The count includes the placeholder, so 2 or fewer means at most one favourite.
                // That favourite's delete button is hidden so the last favourite cannot be
                // removed.
                if (getItemCount() <= 2) {
                    holder1.button.setVisibility(View.GONE);
                } else {
                    holder1.button.setVisibility(View.VISIBLE);
                }
            } else {
                holder1.button.setImageResource(R.mipmap.img_add_apply_btn);
            }
            // Set on every bind; the position is read at tap time so it stays correct after moves.
            holder1.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(ModuleManageAdapter.this, v, holder.getAdapterPosition());
                    }
                }
            });

            ModuleBean bean = modules.get(holder.getAdapterPosition());

            holder1.title.setText(bean.modulename);
            holder1.container.setTag(bean.moduleguid);
            holder1.container.setBackgroundColor(Color.parseColor("#FAFAFA"));

            String url = AppConfig.getInstance().getFullUrl(bean.logo);
            imageLoader.displayImage(url, holder1.icon, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
        } else {
            // Placeholder cell: only the dotted background shows, and the button is hidden so it
            // cannot be tapped.
            holder1.container.setBackgroundResource(R.mipmap.img_dotted_apply_bg);
            holder1.button.setVisibility(View.GONE);
            holder1.icon.setVisibility(View.GONE);
            holder1.title.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the home card's cell layout, which is why the holder hides its badge.
        View v = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ModuleManageViewHolder(v);
    }

    private class ModuleManageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public RelativeLayout container;
        public ImageView button;

        private ModuleManageViewHolder(View v) {
            super(v);
            RelativeLayout view = (RelativeLayout) v.findViewById(R.id.rl_container);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_title);
            container = (RelativeLayout) v.findViewById(R.id.rl_root);
            button = (ImageView) v.findViewById(R.id.iv_btn);
            // Buttons start visible; the bind step hides them where needed.
            button.setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    }

}
