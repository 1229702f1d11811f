/*
 * Binds a list of ModuleBean entries to grid cells that show an icon, a name and a tips badge, and
 * forwards taps to an OnItemClickListener with the tapped cell's position. Icons are loaded
 * through the shared ImageLoader from the full URL of each module's logo.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ModuleCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as given, not copied; its size is the item count.
     */
    private List<ModuleBean> modules;

    private Context context;

    private ImageLoader imageLoader;

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    public ModuleCardAdapter(Context context, List<ModuleBean> modules) {
        this.modules = modules;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ModuleCardViewHolder) {

            final ModuleCardViewHolder holder1 = (ModuleCardViewHolder) holder;

            // The listener is replaced on each bind and reads the holder's layout position at tap
            // time, so it reports where the cell is now rather than the position it was bound at.
            holder1.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });

            // Long-click handling is attached only when a long-click listener is present.
            if (itemLongClickListener != null) {
                holder1.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemLongClickListener.onItemLongClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                        return true;
                    }
                });
            }

            ModuleBean bean = modules.get(position);

            String url = AppConfig.getInstance().getFullUrl(bean.logo);
            // The URL is kept as the icon's tag. When a recycled cell is rebound to a different
            // module, its old picture is cleared first so the previous icon does not show while
            // the new one loads; rebinding the same URL leaves the image in place.
            if (holder1.icon.getTag() == null || !TextUtils.equals(holder1.icon.getTag().toString(), url)) {
                holder1.icon.setImageResource(0);
                holder1.icon.setTag(url);
            }
            imageLoader.displayImage(url, holder1.icon, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));

            holder1.title.setText(bean.modulename);

            // Badge rules: below 1 it is hidden, above 99 it reads 99+, otherwise it shows the
            // number. Example: 0 hides the badge, 7 shows 7, and 150 shows 99+.
            int tips = bean.tips;
            if (tips < 1) {
                holder1.badge.setVisibility(View.GONE);
            } else {
                holder1.badge.setVisibility(View.VISIBLE);
                if (tips > 99) {
                    holder1.badge.setText("99+");
                } else {
                    holder1.badge.setText(String.valueOf(tips));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the grid's layout params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ModuleCardViewHolder(v);
    }

    /**
     * Caches the four views of a cell, looked up once per inflated view.
     */
    private class ModuleCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public BadgeView badge;
        public RelativeLayout root;

        private ModuleCardViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_title);
            badge = (BadgeView) v.findViewById(R.id.tv_tips);
            root = (RelativeLayout) v.findViewById(R.id.rl_root);
        }
    }

}
