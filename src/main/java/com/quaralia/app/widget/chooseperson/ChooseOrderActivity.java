/*
 * Shows everything now selected in ChoosePersonManager (ous, groups, rooms and persons) in four
 * stacked lists, with persons reordered by dragging. The navigation bar's right button clears the
 * selection after a confirmation. The adapters are given the manager's lists, so each change to
 * the manager must be followed by notifyDataSetChanged and refreshVisibility. refreshVisibility
 * hides empty sections and shows an empty status when all four are empty. onCreate builds the
 * adapters before initView attaches them.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.workplatform.wssb.ykb.R;

public class ChooseOrderActivity extends FrmBaseActivity {


    @BindView(R.id.choose_order_ou_rv)
    RecyclerView ouRv;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.choose_group_rv)
    RecyclerView groupRv;
    @BindView(R.id.ll_room)
    LinearLayout llRoom;
    @BindView(R.id.choose_room_rv)
    RecyclerView roomRv;
    @BindView(R.id.choose_order_ou_ll)
    LinearLayout ouLl;
    @BindView(R.id.choose_order_person_rv)
    RecyclerView selectRv;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.remind_line)
    View remindLine;
    private SelectedOuAdapter ouAdapter;
    private GroupRoomAdapter groupAdapter;
    private GroupRoomAdapter roomAdapter;
    private PersonAdapter selectAdapter;

    public static void go(Context context) {
        Intent intent = new Intent(context, ChooseOrderActivity.class);
        context.startActivity(intent);
    }

    private void initAdapters() {
        // Groups and rooms share one adapter class but each gets its own manager list.
        selectAdapter = new PersonAdapter(this, ChoosePersonManager.getInstance().selectedPersons);
        ouAdapter = new SelectedOuAdapter(this);
        groupAdapter = new GroupRoomAdapter(this, ChoosePersonManager.getInstance().selectedGroups);
        roomAdapter = new GroupRoomAdapter(this, ChoosePersonManager.getInstance().selectedRooms);
    }

    // ========================== UI
    private void initView() {
        // The first right-hand navigation button becomes the Clear action handled in onNbRight.
        getNbViewHolder().nbRight[0].setText(getString(R.string.clear));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        // Each layout manager here refuses vertical scrolling, so none of the four RecyclerViews
        // ever scrolls vertically itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ouRv.setLayoutManager(layoutManager);
        ouRv.setAdapter(ouAdapter);
        groupRv.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        groupRv.setAdapter(groupAdapter);
        roomRv.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        roomRv.setAdapter(roomAdapter);

        selectRv.addOnScrollListener(new ImageScrollListener());
        selectRv.setHasFixedSize(true);
        // Nested scrolling is also turned off for the person list, on top of its non-scrolling
        // layout manager.
        selectRv.setNestedScrollingEnabled(false);

        selectRv.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        selectRv.setAdapter(selectAdapter);

        // Drag reordering is attached only to the person list, and the callback gets
        // selectedPersons and its adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(
                new SelectedOuDragCallback(ChoosePersonManager.getInstance().selectedPersons, selectAdapter));
        touchHelper.attachToRecyclerView(selectRv);
        // Section visibility is set before the page is set up, so an empty selection shows its
        // status from the start.
        refreshVisibility();
        pageControl.initPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_order_activity);
        setTitle(getString(R.string.choose_person_checked));
        // Adapters must exist before initView, which attaches them to the lists.
        initAdapters();
        initView();
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);

        // Clearing needs confirmation. Ous, groups and rooms are emptied, while persons go through
        // removeSelectablePersons instead of being cleared.
        AlertDialogHelper.showConfirmDialog(ChooseOrderActivity.this, getString(R.string.confirm), getString(R.string.choose_person_confrim_clear), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Visibility is refreshed before the adapters redraw, and with everything emptied
                // except the persons that remain, the empty status can appear.
                ChoosePersonManager.getInstance().ouList.clear();
                ChoosePersonManager.getInstance().removeSelectablePersons();
                ChoosePersonManager.getInstance().selectedGroups.clear();
                ChoosePersonManager.getInstance().selectedRooms.clear();
                refreshVisibility();
                selectAdapter.notifyDataSetChanged();
                ouAdapter.notifyDataSetChanged();
                groupAdapter.notifyDataSetChanged();
                roomAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    public void refreshVisibility() {
        // Each section is hidden when its list is empty and shown otherwise.
        if (ChoosePersonManager.getInstance().ouList.size() <= 0) {
            ouLl.setVisibility(View.GONE);
        } else {
            ouLl.setVisibility(View.VISIBLE);
        }

        if (ChoosePersonManager.getInstance().selectedGroups.size() <= 0) {
            llGroup.setVisibility(View.GONE);
        } else
            llGroup.setVisibility(View.VISIBLE);

        if (ChoosePersonManager.getInstance().selectedRooms.size() <= 0) {
            llRoom.setVisibility(View.GONE);
        } else
            llRoom.setVisibility(View.VISIBLE);

        // The reminder text and its line appear only when at least one person is selected.
        if (ChoosePersonManager.getInstance().selectedPersons.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
        } else {
            tvRemind.setVisibility(View.VISIBLE);
            remindLine.setVisibility(View.VISIBLE);
        }

        // With all four lists empty, the reminder is hidden and the empty-selection status is
        // shown instead.
        if (ChoosePersonManager.getInstance().ouList.size() <= 0 && ChoosePersonManager.getInstance().selectedPersons.size() <= 0 && ChoosePersonManager.getInstance().selectedGroups.size() <= 0
                && ChoosePersonManager.getInstance().selectedRooms.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
            pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.choose_person_empty));
        }
    }
}
