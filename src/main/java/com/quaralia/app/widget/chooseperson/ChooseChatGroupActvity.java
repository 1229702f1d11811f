/*
 * Activity for picking chat groups or rooms from an expandable list in single-select mode, with a
 * bottom action bar that shows the selection and holds a confirm button. onCreate sets the layout,
 * registers on the event bus and builds the views, then creates and starts an ImListPresenter,
 * which hands lists back through showContent. The selection lives in the ChoosePersonManager
 * singleton, and other choose screens share it. Checking a child goes to the bottom bar, and when
 * hideCheckBox is set the bar is hidden and a single check confirms at once. Main-thread bus
 * messages are turned into presenter calls according to their code.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.contract.DataView;
import com.quaralia.app.contract.DetailView;
import com.quaralia.app.presenter.ImListPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseChatGroupActvity extends FrmBaseActivity implements DataView,
        ChoosePersonActionBar.SelectionListener, ChoosePersonListAdapter.OnChildCheckListener {
    /**
     * Held through the DetailView interface; it is set in onCreate and used both there and by
     * onReceiveMsg and onDestroy.
     */
    private DetailView presenter;

    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;
    /**
     * Stays null until the first showContent call, which is why onCheckAllChanged and onResume
     * test it before use.
     */
    private ChoosePersonListAdapter groupAdapter;
    /**
     * Created in initView, which onCreate runs, so onResume and onChildCheck use it without a null
     * test.
     */
    private ChoosePersonActionBar bottomBar;


    /**
     * Starts the screen for a result under the caller's request code, passing no extras; the
     * screen reads its mode from ChoosePersonManager.
     */
    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseChatGroupActvity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void showContent(@NonNull List<Map<String, String>> list, List<List<Map<String, String>>> persons) {
        // The first call builds a single-select adapter over the given lists and registers this
        // activity for child checks.
        if (groupAdapter == null) {
            groupAdapter = new ChoosePersonListAdapter(getContext(), list, persons);
            groupAdapter.setSingleSelect(Boolean.TRUE);
            groupAdapter.setOnChildCheckListener(this);
            if (elv != null) {
                elv.setAdapter(groupAdapter);
            }
        } else {
            //列表重新刷新，需要重新设置adapter
            if (elv.getExpandableListAdapter() != groupAdapter) {
                elv.setAdapter(groupAdapter);
            }
            // The adapter keeps the lists from the first call, and later arguments are not passed
            // to it; the list is only redrawn.
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildCheck(int groupPosition, int childPosition, boolean isChecked) {
        // The checked child's map is taken from the adapter and added to or removed from the
        // bottom bar's selection.
        Map<String, String> item = groupAdapter.getChild(groupPosition, childPosition);
        bottomBar.selectItem(item, isChecked);
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            // With checkboxes hidden, a check is treated as the final choice: the confirm button's
            // click is run at once.
            bottomBar.onClick(bottomBar.confirmButton);
        }
    }

    @Override
    public void stopRefreshing() {

    }

    @Override
    public void onCheckAllChanged(boolean selectAll) {
        // Select all adds the adapter's selected entries as groups or rooms, while deselect
        // empties the whole selectedRooms and selectedGroups lists, not just this screen's rows.
        if (selectAll) {
            if (groupAdapter != null)
                ChoosePersonManager.getInstance().addGroupsOrRooms(groupAdapter.getSelectedPersons());
        } else {
            ChoosePersonManager.getInstance().selectedRooms.clear();
            ChoosePersonManager.getInstance().selectedGroups.clear();
        }
        bottomBar.updateConfirmButton();
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    public void initView() {
        // The page is set up first, then a PageLayout over the status frame and list becomes the
        // navigation view that shows loading and empty states.
        pageControl.initPage();
        StatusControl statusControl = new PageLayout(pageControl, flStatus, elv);
        flStatus.addView(statusControl.getView());
        pageControl.setNavigationView(statusControl);
        bottomBar = new ChoosePersonActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            bottomBar.rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_chatgroup_activity);
        setTitle(R.string.choose_person_tab_group);
        EventBus.getDefault().register(this);

        initView();
        // initView runs first, so the presenter gets a pageControl that already has its navigation
        // view.
        presenter = new ImListPresenter(pageControl, this);
        presenter.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no further bus messages reach this activity, and then the
        // presenter's loadData is called.
        EventBus.getDefault().unregister(this);
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        // Codes 8194 and 8195 need an id entry, since toString is called on it directly; type is
        // optional and becomes "" when absent.
        if (8194 == messageEvent.code || 8195 == messageEvent.code) {
            String userGuid = messageEvent.data.get("id").toString();
            String appGuid = "";
            if (messageEvent.data.containsKey("type")) {
                appGuid = messageEvent.data.get("type").toString();
            }


            presenter.saveValue(userGuid, appGuid);
        } else if (8197 == messageEvent.code || 8198 == messageEvent.code) {
            // The instanceof test guards the unchecked cast, and an info value that is not a Map
            // is ignored.
            if (messageEvent.data.get("info") instanceof Map) {
                presenter.showSummary((Map<String, String>) messageEvent.data.get("info"));
            }
        } else if (8196 == messageEvent.code) {
            if (messageEvent.data.get("info") instanceof Map) {
                presenter.showDetail((Map<String, String>) messageEvent.data.get("info"));
            }
        } else if (8448 == messageEvent.code) {
            // A missing action becomes "", which matches no action, so only the getAllGroupsDone
            // action dismisses the dialog.
            String action = messageEvent.data.get("action") != null ? messageEvent.data.get("action").toString() : "";
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.dismissDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared selection can change while another screen is in front, so checkboxes and the
        // confirm button are redrawn here.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        bottomBar.updateConfirmButton();
    }
}
