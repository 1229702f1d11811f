/*
 * Binds each ModuleBean's modulename and logo into a grid cell. The logo path is resolved to a
 * full URL through AppConfig and loaded by Universal Image Loader with options from
 * AppContext.getImageOptions. A cell's tap goes to the listener with the holder's current adapter
 * position. The module list is held by reference, so callers change it and then notify the
 * adapter.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Cells of the search page's module grid: icon and name of each module; a tap goes to the listener.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.Holder> {

    private Context context;
    private List<ModuleBean> modules;
    private OnItemClickListener clickListener;

    public ModuleAdapter(Context context, List<ModuleBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The modules list must not be null here.
        return modules.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ModuleBean bean = modules.get(position);
        holder.title.setText(bean.modulename);
        // ImageLoader ties the load to this ImageView, so rebinding a recycled cell replaces its
        // earlier request; img_apply_normal is passed among the options built by AppContext.
        ImageLoader.getInstance().displayImage(AppConfig.getInstance().getFullUrl(bean.logo), holder.icon,
                AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time and is -1 while the cell is being removed.
                    clickListener.onItemClick(ModuleAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
        }
    }
}
