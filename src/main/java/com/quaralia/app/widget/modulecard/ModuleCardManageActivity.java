/*
 * Lets the user edit the favourite modules. One grid holds the favourites, which can be reordered
 * by dragging, and the other holds the rest; tapping a cell's button moves that module to the
 * other list. Both lists are read from ModuleRepository at start and edited in place through the
 * adapters. Finish writes every module back with a favourite flag and an order number and returns
 * RESULT_OK, while cancel returns RESULT_CANCELED without saving. Recover reloads a saved
 * favourites list from the app configuration.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleCardManageActivity extends FrmBaseActivity implements OnItemClickListener {

    /**
     * Shared with favAdapter and the drag callback, so edits made here show up once the adapter is
     * notified.
     */
    private List<ModuleBean> favorites;
    private List<ModuleBean> others;
    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;
    private ModuleManageAdapter favAdapter;
    private ModuleManageAdapter otherAdapter;
    /**
     * JSON of a saved favourites list, read once from the configuration and reused on later
     * recover taps.
     */
    private String cachedJson;

    public static void launch(Fragment fragment, int requestCode, int spanCount) {
        Intent intent = new Intent(fragment.getContext(), ModuleCardManageActivity.class);
        // Read back in initView as the grid column count, which defaults to 3.
        intent.putExtra("spanCount", spanCount);
        fragment.startActivityForResult(intent, requestCode);
    }

    @OnClick({R.id.tv_recover})
    public void recover() {
        if (TextUtils.isEmpty(cachedJson)) {
            // The key joins the user id and the login id, so each user has a separate saved list.
            cachedJson = AppConfig.getConfigValue(AppConfig.getInstance().getUserId()
                    + AppConfig.getInstance().getUserInfo().optString("loginid"));
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            // The parsed list replaces the content of both grids: favourites get the cached
            // modules and the other list is emptied.
            List<ModuleBean> cached = new Gson().fromJson(cachedJson, new TypeToken<ArrayList<ModuleBean>>() {
            }.getType());
            favorites.clear();
            others.clear();
            Collections.sort(favorites);
            favorites.addAll(cached);
            otherAdapter.notifyDataSetChanged();
            favAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The tag is the adapter's editMode, set on each button: true for the favourites grid and
        // false for the other grid.
        boolean isFav = (boolean) view.getTag();
        // RecyclerView reports -1 for a cell that no longer has an adapter position; such taps
        // move nothing.
        if (position != -1) {
            if (isFav) {
                ModuleBean bean = favorites.get(position);
                favorites.remove(position);
                others.add(bean);
            } else {
                ModuleBean bean = others.get(position);
                others.remove(position);
                favorites.add(bean);
            }
        }
        // Both grids are refreshed because a move changes both lists.
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_modulemanage_activity);
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.module_manage));
        pageControl.getNavigationBar().hideNbBack();
        getNbViewHolder().nbRight[0].setText(getString(R.string.finish));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        // Both grids use this span count so they line up with the card that opened the screen.
        int spanCount = getIntent().getIntExtra("spanCount", 3);
        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);
        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);
        // The favourites list comes from the call with 1 and the other list from the call with 0,
        // the same values onNbRight stores in isFav.
        favorites = ModuleRepository.getModules("1");
        others = ModuleRepository.getModules("0");
        favAdapter = new ModuleManageAdapter(pageControl.getContext(), favorites, true);
        favAdapter.setItemClickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        rvFav.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvFav.setAdapter(favAdapter);

        otherAdapter = new ModuleManageAdapter(pageControl.getContext(), others, false);
        otherAdapter.setItemClickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        rvOther.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvOther.setAdapter(otherAdapter);
        // Dragging is attached to the favourites grid only, so only favourites can be reordered.
        new ItemTouchHelper(new CardDragCallback(favorites, new ArrayList<>(), favAdapter, 1)).attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        ModuleCardManageActivity.this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNbRight(View v, int number) {
        super.onNbRight(v, number);
        List<ModuleBean> allFav = new ArrayList<>();
        // Order numbers count down from the total, favourites first. Example: 3 favourites and 2
        // others give the favourites 5, 4 and 3 and the others 2 and 1.
        int fav = favorites.size() + others.size();
        for (ModuleBean bean : favorites) {
            bean.isFav = 1;
            bean.orderNum = fav;
            allFav.add(bean);
            fav--;
        }
        for (ModuleBean bean : others) {
            bean.isFav = 0;
            bean.orderNum = fav;
            allFav.add(bean);
            fav--;
        }
        // Every module is saved, not only the favourites, each with its new flag and order.
        ModuleRepository.saveModules(allFav);
        ModuleCardManageActivity.this.setResult(RESULT_OK);
        finish();
    }

}
