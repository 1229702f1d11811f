/*
 * Fragment that loads contact search results through a SearchResultPresenter and reloads them when
 * a main-thread event bus message with code 16641 arrives. Row taps either open a contact's detail
 * screen or go back to the presenter to drill down. Taps are ignored while the refresh layout is
 * spinning, and each accepted drill-down turns the spinner on.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.presenter.SearchResultPresenter;
import com.quaralia.core.receiver.MessageEvent;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactTypeFragment extends ContactFragment {

    /**
     * Builds the fragment with an arguments bundle that holds pageStyle fixed at -1 and the
     * caller's type.
     */
    public static ContactTypeFragment newInstance2(int type) {
        ContactTypeFragment fragment = new ContactTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {
        // A new presenter is made on each call and must be started before onLoad asks it for data.
        presenter = new SearchResultPresenter(pageControl, this);
        presenter.start();
        presenter.onLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOffLineMsg(MessageEvent messageEvent) {
        if (16641 == messageEvent.code) {
            presenter.onLoad();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // While a load is shown as running, taps are dropped, so a second showItem cannot start on
        // top of the first.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        if (adapter == orientationAdapter) {
            //点击上面导航
            Map<String, String> ou = orientationAdapter.getItem(position);
            if (ou != null) {
                refreshLayout.setRefreshing(true);
                presenter.showItem(ou);
            }
        } else {
            Map<String, String> info = ((ContactListAdapter) adapter).getItem(position);
            // Rows of view type 1 open the detail screen by their userguid; any other non-null row
            // is handed to showItem.
            if (adapter.getItemViewType(position) == 1) {
                ContactDetailActivity.go(getContext(), info.get("userguid"), null, 1);
            } else {
                if (info != null) {
                    refreshLayout.setRefreshing(true);
                    presenter.showItem(info);
                }
            }
        }
    }


}
