/*
 * Lets the user reorder the items list behind a PersonAdapter by long-press drag, with swiping
 * turned off. Dragging is allowed only when there are at least two items and the row lies inside
 * the list. Adapter rows at or past items.size() cannot be dragged, and drops onto them are
 * clamped to the last item. onMove rearranges the list itself and then tells the adapter about the
 * move. While a row is dragged it gets a highlight background, which clearView resets.
 */
package com.quaralia.app.widget.chooseperson;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SelectedOuDragCallback extends ItemTouchHelper.Callback {
    private List<Map<String, String>> items;
    private PersonAdapter adapter;

    public SelectedOuDragCallback(List<Map<String, String>> items, PersonAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    /**
     * Rows at an adapter position of items.size() or beyond belong to no list entry, so they are
     * excluded.
     */
    private boolean canDrag(ViewHolder viewHolder) {
        return items.size() > 1
                && viewHolder.getAdapterPosition() < items.size();
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //清除拖拽状态
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int i) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        int dragFlags;
        if (canDrag(viewHolder)) {
            // A grid can move items sideways as well as vertically. A linear list moves them only
            // up and down.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        } else {
            dragFlags = 0;
        }
        // Swipe flags are 0, so onSwiped is never triggered.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The superclass default enables drag on long press.
        return super.isLongPressDragEnabled();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // A drop past the last item is clamped to the last index. If the dragged item is already
        // last, the move is refused.
        if (toPosition >= items.size()) {
            if (fromPosition == items.size() - 1) {
                return false;
            }
            toPosition--;
        }
        // Adjacent swaps shift the item step by step. From 0 to 2 on [A,B,C]: swap(0,1) gives
        // [B,A,C], then swap(1,2) gives [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        //拖拽时给条目一个灰色背景
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && canDrag(viewHolder)) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
        }
    }
}
