/*
 * Lists chat groups in an expandable list with pull-to-refresh and passes list and IM events on to
 * a presenter. The fragment serves as the DataView. ImListPresenter, created in onActivityCreated
 * after the layout and listeners are set up, pushes groups and children back through showContent
 * and ends the spinner through stopRefreshing. Each of pull-to-refresh, child taps and EventBus
 * messages maps to one presenter call. The fragment is registered on EventBus from
 * onActivityCreated until onDestroyView, and swipe refresh is allowed only while the list is
 * scrolled to the top.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.ChatGroupAdapter;
import com.quaralia.app.contract.DataView;
import com.quaralia.app.contract.DetailView;
import com.quaralia.app.presenter.ImListPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组列表fragment
 */
public class ChatGroupFragment extends BaseFragment implements DataView, SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    /**
     * Created on the first showContent call and reused; later calls only notify it of changes.
     */
    private ChatGroupAdapter adapter;
    /**
     * Typed as DetailView, while the object is an ImListPresenter built with this fragment as its
     * view.
     */
    private DetailView presenter;

    public static ChatGroupFragment newInstance() {
        ChatGroupFragment chatGroupFragment = new ChatGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        chatGroupFragment.setArguments(bundle);
        return chatGroupFragment;
    }

    public void initPage() {
        pageControl.hideKeyboard();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 状态View显示
        StatusControl statusControl = new PageLayout(pageControl, flStatus, elv);
        flStatus.addView(statusControl.getView());
        pageControl.setNavigationView(statusControl);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);

        // EventBus注册
        EventBus.getDefault().register(this);

        initPage();

        // 数据初始化
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is turned on before start so the first load shows as refreshing.
        // stopRefreshing turns it off, and onChildClick ignores taps until then.
        presenter = new ImListPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Taps during a refresh are ignored; returning false leaves the list's own click handling
        // in place.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.setProgress(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
        presenter.loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消EventBus注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 消息接收后回调
     *
     * @param event 收到的消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Codes 8194 and 8195 pass the event's id and optional type (empty when absent) to
        // saveValue. 8197 and 8198 pass the info map to showDetail, and 8196 passes it to
        // showSummary; in these cases an info entry that is not a Map is skipped. 8448 dismisses
        // the dialog only when its action equals the getAllGroupsDone action. All other codes are
        // ignored.
        switch (event.code) {
            case 8194:
            case 8195:
                // The id entry must be present; a missing id throws a NullPointerException here.
                String roomId = event.data.get("id").toString();
                String flag = "";
                if (event.data.containsKey("type")) {
                    flag = event.data.get("type").toString();
                }
                presenter.saveValue(roomId, flag);
                break;
            case 8197:
            case 8198:
                if (event.data.get("info") instanceof Map) {
                    presenter.showDetail((Map<String, String>) event.data.get("info"));
                }
                break;
            case 8196:
                if (event.data.get("info") instanceof Map) {
                    presenter.showSummary((Map<String, String>) event.data.get("info"));
                }
                break;
            // 全部群组
            case 8448:
                // A null action is compared as an empty string, so it never matches.
                if ("com.qim.im.getAllGroupsDone".equals(event.data.get("action") != null ? (event.data.get("action").toString()) : "")) {
                    presenter.dismissDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        presenter.onBack();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Swipe refresh is enabled only when the first adapter item is visible and its top is at
        // 0, or when there is no child view yet. Anywhere else, a downward drag scrolls the list
        // instead. getChildAt takes a child index, and position 0, the only case that matters, is
        // also child index 0.
        View firstChild = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0))
            swipeRefreshLayout.setEnabled(true);
        else
            swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void showContent(@NonNull List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        // Later calls ignore the lists passed in and only call notifyDataSetChanged, so the
        // presenter must keep changing the same list instances it passed the first time. The
        // adapter is set again if the list currently holds a different one.
        if (adapter == null) {
            adapter = new ChatGroupAdapter(getContext(), groups, children);
            if (null != elv) {
                elv.setAdapter(adapter);
            }
        } else {
            ExpandableListAdapter expandableListAdapter = null != elv ? elv.getExpandableListAdapter() : null;
            if (null != elv && expandableListAdapter != adapter) {
                elv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void stopRefreshing() {
        // The null check covers calls that arrive after the binding has cleared the view.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
