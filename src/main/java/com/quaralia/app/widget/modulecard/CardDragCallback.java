package com.quaralia.app.widget.modulecard;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder of a favourites list (module grid or home-card list), attached with an
 * ItemTouchHelper. The mode chooses both the list being reordered and the drag directions: GRID
 * (1) reorders gridItems in all four directions, LIST (2) reorders listItems up and down. Cells
 * past the end of the list (an adapter's trailing "add" cell) neither move nor take a drop.
 * Swiping is off.
 */
public class CardDragCallback extends ItemTouchHelper.Callback {
    public static final int GRID = 1;
    public static final int LIST = 2;

    private final List items;
    private final RecyclerView.Adapter adapter;
    private final int mode;

    public CardDragCallback(List gridItems, List listItems, RecyclerView.Adapter adapter, int mode) {
        this.mode = mode;
        this.items = mode == GRID ? gridItems : listItems;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!isItem(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (mode == GRID) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!isItem(from) || !isItem(to)) {
            return false;
        }
        // Moves the item step by step, so the items between keep their order.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is not enabled (see getMovementFlags).
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    private boolean isItem(int position) {
        return items != null && position >= 0 && position < items.size();
    }
}
