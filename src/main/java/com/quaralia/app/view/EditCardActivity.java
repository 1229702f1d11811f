/*
 * Shows two vertical lists of cards: the chosen (favourite) cards and the rest. Tapping a card
 * moves it to the other list, and the favourite list can also be reordered by dragging. onCreate
 * sets the layout, creates a CardOrderStore as the card source and then calls initView, which
 * reads both lists from that source and gives each list its own adapter. The screen is opened for
 * a result. The right navigation button calls refresh on the source and returns RESULT_OK, while
 * the left one returns RESULT_CANCELED without calling refresh.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.adapter.CardListAdapter;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListSource;
import com.quaralia.app.settings.CardOrderStore;
import com.quaralia.app.widget.modulecard.CardDragCallback;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑卡片
 */
public class EditCardActivity extends FrmBaseActivity implements OnItemClickListener {
    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;
    /**
     * Created in onCreate before initView runs, because initView reads both card lists from it.
     */
    private CardListSource cardManager;
    private CardListAdapter otherAdapter;
    private CardListAdapter favAdapter;
    public static int maxFavCount = 3;

    public static void go(Fragment fragment_Center, int requestCode) {
        Intent intent = new Intent(fragment_Center.getActivity(), EditCardActivity.class);
        fragment_Center.startActivityForResult(intent, requestCode);
    }

    /**
     * onItemClick moves cards between these same list objects that were handed to the two
     * adapters, and then asks both adapters to redraw.
     */
    public List<CardBean> otherCards;
    public List<CardBean> favCards;

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The clicked view's tag tells which list was tapped, so it must hold a Boolean or the
        // cast fails. Example: tapping position 1 in favourites [A, B, C] leaves favourites as [A,
        // C] and appends B to the end of the other list.
        boolean isFav = (boolean) view.getTag();
        if (isFav) {
            CardBean cardBean = favCards.get(position);
            favCards.remove(position);
            otherCards.add(cardBean);

        } else {
            CardBean cardBean = otherCards.get(position);
            otherCards.remove(position);
            favCards.add(cardBean);
        }
        // Both adapters are refreshed because every move changes both lists.
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();

    }

    public void initView() {
        this.setTitle(getString(com.quaralia.workplatform.wssb.ykb.R.string.card_edit_title));
        pageControl.getNavigationBar().hideNbBack();
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.finish));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeftText.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.cancel));
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);

        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);

        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);

        // Both lists must be loaded here, before the adapters below are built from them.
        otherCards = cardManager.getAllCards();
        favCards = cardManager.getCards();

        favAdapter = new CardListAdapter(pageControl.getContext(), favCards, true);
        favAdapter.setOnItemClickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFav.setLayoutManager(layoutManager);
        rvFav.setAdapter(favAdapter);


        otherAdapter = new CardListAdapter(pageControl.getContext(), otherCards, false);
        otherAdapter.setOnItemClickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        rvOther.setLayoutManager(layoutManager1);
        rvOther.setAdapter(otherAdapter);

        // Dragging is attached only to the favourite list. The callback is given favCards and
        // favAdapter, so a drag works on the same list that is shown there.
        CardDragCallback callback = new CardDragCallback(new ArrayList<CardBean>(), favCards, favAdapter, 2);
        new ItemTouchHelper(callback).attachToRecyclerView(rvFav);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, because the RecyclerViews that initView configures
        // come from this layout.
        setLayout(R.layout.wpl_edit_card_activity);
        cardManager = new CardOrderStore();
        initView();
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        // refresh runs only on confirm, and before the OK result is set.
        cardManager.refresh();
        setResult(RESULT_OK);
        finish();
    }
}
