/*
 * Shows the message tab: a search bar, a pull-to-refresh area and two card lists, one for module
 * cards and one for IM cards. MessageListPresenter fills both lists through the CardListView
 * callbacks. onActivityCreated sets the layout, registers for EventBus and configures the views,
 * and only then creates and starts the presenter. Each list's adapter is built from the first
 * non-null list the presenter sends, and later updates only notify it. Clicks on either list are
 * told apart by adapter identity and routed back to the presenter. Search clicks, scan results and
 * EventBus messages are handled here or forwarded.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.adapter.MessageListAdapter;
import com.quaralia.app.contract.CardListView;
import com.quaralia.app.contract.FragmentHost;
import com.quaralia.app.contract.MainPageView;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.nav.PageUrls;
import com.quaralia.app.presenter.MessageListPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMessageFragment extends BaseFragment implements CardListView, CardListView.Callback2,
        OnItemClickListener, OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.rv_im)
    RecyclerView rvIM;
    
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    
    @BindView(R.id.parting_line)
    View line;
    
    /**
     * Built by the first showCards call with a non-null list; after that, the list argument of
     * showCards is not used and only a data-changed notice is sent.
     */
    private MessageListAdapter moduleAdapter;
    
    /**
     * Follows the same rule as moduleAdapter through appendCards; clearCards notifies it but never
     * builds it.
     */
    private MessageListAdapter imAdapter;
    
    /**
     * Set in onActivityCreated after initViews; every handler below that calls it relies on that
     * having happened.
     */
    private MainPageView presenter;
    
    /**
     * Made on first need by the search click or by a scan result, and shared by both; onDestroy
     * detaches and drops it.
     */
    private PageNavigator chatHelper;
    
    private SearchBar titleBar;
    
    /**
     * A null list builds nothing and leaves moduleAdapter null, so the next showCards tries again;
     * the adapter gets the application context, and this fragment receives its clicks.
     */
    private void setupModuleList(List<Map<String, Object>> cards) {
        if (cards != null) {
            rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
            moduleAdapter = new MessageListAdapter(getContext().getApplicationContext(), cards);
            moduleAdapter.setOnItemClickListener(this);
            moduleAdapter.setOnItemLongClickListener(this);
            rvModule.setAdapter(moduleAdapter);
        }
    }
    
    /**
     * Works like setupModuleList for the IM list, which is also made visible here; a null list
     * leaves the view as the layout had it.
     */
    private void setupImList(List<Map<String, Object>> cards) {
        if (cards != null) {
            rvIM.setVisibility(View.VISIBLE);
            rvIM.setLayoutManager(new LinearLayoutManager(getContext()));
            imAdapter = new MessageListAdapter(getContext().getApplicationContext(), cards);
            imAdapter.setOnItemClickListener(this);
            imAdapter.setOnItemLongClickListener(this);
            rvIM.setAdapter(imAdapter);
            rvIM.setVisibility(View.VISIBLE);
        }
    }
    
    public static MainMessageFragment newInstance() {
        MainMessageFragment fragment = new MainMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
        // Clicks are dropped while the host activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        // Adapter identity tells the lists apart: a module card sends its position to
        // onTabSelected and an IM card to updateBadge, and any other adapter is ignored.
        if (adapter == moduleAdapter) {
            presenter.onTabSelected(position);
        }
        else if (adapter == imAdapter) {
            presenter.updateBadge(position);
        }
    }
    
    @Override
    public void onResult(Object data) {
        // Data reaches the host only when the presenter exists and the activity implements
        // FragmentHost; otherwise it is dropped.
        if (presenter != null && getActivity() instanceof FragmentHost) {
            FragmentHost host = (FragmentHost) getActivity();
            host.attachFragment(this, data);
        }
    }
    
    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View v, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        // A long click on a module card asks the presenter to remove that position; on an IM card
        // it only passes the position to setPosition.
        if (adapter == moduleAdapter) {
            presenter.removeItem(position);
        }
        else if (adapter == imAdapter) {
            presenter.setPosition(position);
        }
    }
    
    public void initViews() {
        // Needs pageControl, set by the time onActivityCreated calls this, to reset the navigation
        // bar and build the SearchBar on it.
        pageControl.getNavigationBar().resetNbbar();
        titleBar = new SearchBar(pageControl);
        titleBar.showSearchLayout();
        titleBar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing full-text search URL falls back to SearchActivity, which is
                // told whether the clicked view was the clear button; otherwise the URL is opened
                // through the shared PageNavigator.
                String fullTextSearchUrl = AppConfig.getConfigValue(PageUrls.fullTextSearchUrlKey);
                if(TextUtils.isEmpty(fullTextSearchUrl)){
                    SearchActivity.go(getActivity(), v == titleBar.clearButton);
                }
                else{
                    if (chatHelper == null) {
                        chatHelper = new PageNavigator(pageControl);
                    }
                    chatHelper.openPage(fullTextSearchUrl,true);
                }
            }
        });
        setTitle(getString(R.string.tab_message));
        
        swipeRefreshLayout.setOnRefreshListener(this);
        
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        
        rvIM.setHasFixedSize(true);
        rvIM.setNestedScrollingEnabled(false);
        
        rvModule.addOnScrollListener(new ImageScrollListener());
        rvIM.addOnScrollListener(new ImageScrollListener());
        
    }
    
    /**
     * The parting line is shown while loading, and showEmptyView hides it.
     */
    @Override
    public void showLoading() {
        line.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void hideLoading() {
        // The guard lets the presenter call this even when the refresh layout field is not bound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    
    @Override
    public void showEmptyView() {
        line.setVisibility(View.GONE);
    }
    
    @Override
    public void showCards(List<Map<String, Object>> moduleCards) {
        // Stops the refresh spinner, then builds the module list from the first non-null list or,
        // once it is built, only notifies the adapter.
        hideLoading();
        hideLoading();
        if (moduleAdapter == null) {
            setupModuleList(moduleCards);
        }
        else {
            moduleAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void clearCards() {
        // Nothing happens until the IM list has an adapter.
        if (imAdapter != null) {
            imAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void appendCards(List<Map<String, Object>> cards) {
        hideLoading();
        hideLoading();
        // Uses the same pattern as showCards for the IM list; editing is then switched off on
        // every call, whether or not the adapter was new.
        if (imAdapter == null) {
            setupImList(cards);
        }
        else {
            imAdapter.notifyDataSetChanged();
        }
        presenter.setEditable(false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_message_fragment);
        EventBus.getDefault().register(this);
        initViews();
        // The presenter comes last, so its start() finds the lists, refresh listener and search
        // bar already configured.
        presenter = new MessageListPresenter(pageControl, this);
        presenter.start();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returning OK carries a users JSON string in the "resultData" extra, which
        // is passed as "usersjson" with method "goCreaterRoom" to the plugin provider; success
        // needs no action, and a failure shows a toast.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            String usersjson = data.getStringExtra("resultData");
            Map<String,String> map = new HashMap<>();
            map.put("method","goCreaterRoom");
            map.put("usersjson",usersjson);
            PluginManager.getInstance().invoke(getContext(), "qim.provider.openNewPage", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {

                }

                @Override
                public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject errorBody) {
                    toast(getString(R.string.org_im_create_fail));
                }
            });
        }
        else if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A scanner result that returns OK hands the scanned text to the PageNavigator,
            // created here if the search click has not already made one.
            String qr_result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (chatHelper == null) {
                chatHelper = new PageNavigator(pageControl);
            }
            chatHelper.handleQrCodeResult(qr_result);
        }
    }
    
    @Override
    public void onDestroy() {
        // Detaches the navigator, drops both adapters and the inherited pageControl, then calls
        // presenter.init(); onDestroyView has already unregistered from EventBus by this point.
        super.onDestroy();
        titleBar = null;
        if (chatHelper != null) {
            chatHelper.detach();
            chatHelper = null;
        }
        
        if (imAdapter != null) {
            imAdapter = null;
        }
        if (moduleAdapter != null) {
            moduleAdapter = null;
        }
        if (pageControl != null)
            pageControl = null;
        if (presenter != null) {
            presenter.init();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        // Every right-hand button, whatever its position, asks the presenter to show the empty
        // state.
        presenter.showEmpty();
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh is delegated; the spinner stops when the presenter calls hideLoading,
        // showCards or appendCards.
        presenter.onRefresh();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // A 4097 aimed at this instance, found by reference in the "fragment" entry, flags
        // pageControl for refresh, and a 4097 for another fragment is ignored; every other code
        // goes to the presenter.
        if (4097 == event.code) {
            Map<String, Object> data = event.data;
            if (data != null) {
                if (data.get("fragment") == this) {
                    pageControl.setNeedRefresh(true);
                }
            }
        }
        else {
            presenter.registerReceiver(event);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in session asks the presenter to hide loading on resume.
        if (AppConfig.getInstance().isLogin()) {
            presenter.hideLoading();
        }
    }
    
}
