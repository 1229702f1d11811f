/*
 * Builds one pager page for CardPagerAdapter: a centered RelativeLayout holding a RecyclerView
 * grid with the column count given to the constructor. setModules puts a new ModuleCardAdapter in
 * place on each call, and getView hands the root layout to the pager.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.viewpager.CardPagerAdapter;

import java.util.List;

public class ModuleCardView implements CardPagerAdapter.CardPage
{
    private Context context;
    private RecyclerView recyclerView;
    private ModuleCardAdapter adapter;
    private RelativeLayout rootLayout;

    public ModuleCardView(Context context, int columns)
    {
        this.context = context;
        rootLayout = new RelativeLayout(context);
        rootLayout.setGravity(Gravity.CENTER);
        recyclerView = new RecyclerView(context);
        // The grid shows no over-scroll effect and takes no part in nested scrolling; its width
        // fills the parent and its height wraps its rows.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(recyclerView);
    }

    /**
     * Builds a fresh adapter on each call, replacing any earlier adapter along with its click
     * listener.
     */
    public void setModules(List<ModuleBean> modules, OnItemClickListener listener)
    {
        adapter = new ModuleCardAdapter(context, modules);
        adapter.setItemClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    @Override public View getView()
    {
        return rootLayout;
    }

    public void setGravity(int gravity)
    {
        rootLayout.setGravity(gravity);
    }
}
