/*
 * Binds each CardBean's title into a card row and picks the row's right icon from the single isFav
 * flag fixed at construction, so one adapter instance serves only one of the two lists. Taps are
 * forwarded to the OnItemClickListener with this adapter and the holder's current adapter
 * position, so one listener can serve both lists and tell them apart by the adapter argument or by
 * the view tag.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;

/**
 * Rows of the card editor: the favourite cards (remove button) or the other cards (add button).
 * Each row's tag is the Boolean isFav, which the click handler reads to know the list.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.Holder> {

    private Context context;
    /**
     * Held by reference, not copied, so callers that change the list must notify the adapter
     * themselves.
     */
    private List<CardBean> cards;
    private boolean isFav;
    private OnItemClickListener clickListener;

    public CardListAdapter(Context context, List<CardBean> cards, boolean isFav) {
        this.context = context;
        this.cards = cards;
        this.isFav = isFav;
    }

    /**
     * The click handler reads this field at tap time, so a listener set after binding still gets
     * taps, and null silences them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_card_item_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.textTv.setText(cards.get(position).title);
        holder.rightIv.setImageResource(isFav ? R.mipmap.img_delect_apply_btn : R.mipmap.img_add_apply_btn);
        // Boxed to a Boolean, and every row of this adapter carries the same value.
        holder.itemView.setTag(isFav);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after inserts or moves; it is -1 while the row is being removed, and
                    // listeners get that value as is.
                    clickListener.onItemClick(CardListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView textTv;
        ImageView rightIv;

        Holder(View view) {
            super(view);
            textTv = view.findViewById(R.id.tv_text);
            rightIv = view.findViewById(R.id.iv_right);
        }
    }
}
