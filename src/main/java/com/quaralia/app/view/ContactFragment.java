/*
 * Shows contacts in a horizontal list, visible only when it has items, above a vertical list, and
 * also shows search results in that same vertical list. onActivityCreated sets the layout,
 * registers for EventBus messages and calls initView, which wires the refresh control and status
 * view and then creates and starts the presenter. The presenter answers through showSplitResults,
 * showAppended, showList and stopRefreshing, and taps go back to it through showItem and
 * selectPosition. The refresh spinner is turned on before each request and blocks further taps
 * until stopRefreshing clears it.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.adapter.OrientationAdapter;
import com.quaralia.app.contract.ItemView;
import com.quaralia.app.contract.SearchResultView;
import com.quaralia.app.presenter.ContactDetailPresenter;
import com.quaralia.app.presenter.OrgListPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment implements SearchResultView, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    
    public ItemView presenter;
    
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    public OrientationAdapter orientationAdapter;
    
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;
    public ContactListAdapter verticalAdapter;
    
    public ContactListAdapter searchAdapter;
    
    SwipeRefreshLayout refreshLayout;
    
    @BindView(R.id.seq_line)
    View seqLine;
    
    private boolean firstLoad = true;
    
    /**
     * Puts the arguments in a Bundle so they survive when the framework recreates the fragment.
     * pageStyle is always -1 and type is the caller's value.
     */
    public static ContactFragment newInstance(int type){
        ContactFragment contactFragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        bundle.putInt("type", type);
        contactFragment.setArguments(bundle);
        return contactFragment;
    }
    
    /**
     * Each call installs a new adapter with a vertical linear layout on verticalRv and sends item
     * taps to onItemClick. Search mode and split mode each create their own adapter once through
     * this method and later only swap it back in.
     */
    private ContactListAdapter createVerticalAdapter(List<Map<String, String>> data){
        ContactListAdapter adapter = new ContactListAdapter(getContext().getApplicationContext(), data);
        adapter.setOnItemClickListener(this);
        verticalRv.setLayoutManager(new LinearLayoutManager(getContext()));
        verticalRv.setAdapter(adapter);
        return adapter;
    }
    
    @Override
    public void showList(@NonNull List<Map<String, String>> items){
        // Search mode hides the horizontal list and its divider. The first call builds
        // searchAdapter with long-press selection. Later calls put it back if the split-mode
        // adapter is showing and then redraw it, but they do not pass it the new items list, so it
        // draws the list it was created with.
        orientationRv.setVisibility(View.GONE);
        seqLine.setVisibility(View.GONE);
        if (searchAdapter == null)
        {
            searchAdapter = createVerticalAdapter(items);
            searchAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position){
                    // Long presses that arrive after the activity has started finishing are
                    // ignored, so the presenter is not asked to act on a closing screen.
                    if (getActivity().isFinishing())
                    {
                        return;
                    }
                    presenter.selectPosition(position);
                }
            });
        }
        else{
            if (verticalRv.getAdapter() != searchAdapter)
            {
                verticalRv.setAdapter(searchAdapter);
            }
            searchAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position){
        // While the refresh spinner is showing, taps are dropped, so only one showItem request
        // runs at a time; stopRefreshing allows taps again.
        if (refreshLayout.isRefreshing())
        {
            return;
        }
        
        // A tap on the horizontal list passes that item to the presenter. Any other tap comes from
        // a ContactListAdapter.
        if (adapter == orientationAdapter)
        {
            Map<String, String> item = orientationAdapter.getItem(position);
            if (item != null)
            {
                refreshLayout.setRefreshing(true);
                presenter.showItem(item);
            }
        }
        else
        {
            ContactListAdapter al = (ContactListAdapter)adapter;
            Map<String, String> data = al.getItem(position);
            // Rows of view type 1 open the contact detail screen with the row's userguid instead
            // of asking the presenter to load.
            if (adapter.getItemViewType(position) == 1)
            {
                ContactDetailActivity.go(getContext(), data.get("userguid"));
                return;
            }
            
            if (data != null)
            {
                refreshLayout.setRefreshing(true);
                presenter.showItem(data);
            }
        }
    }
    
    @Override
    public void showSplitResults(@NonNull List<Map<String, String>> orientationSource,
            @NonNull List<Map<String, String>> verticalSource){
        // The horizontal part is handled first: it is hidden when orientationSource is empty and
        // shown otherwise.
        showAppended(orientationSource);
        if (verticalAdapter == null)
        {
            verticalAdapter = createVerticalAdapter(verticalSource);
        }
        else
        {
            // Coming back from search mode puts the split adapter back before redrawing. The list
            // then scrolls to the top so the new entries start at position 0.
            if (verticalRv.getAdapter() != verticalAdapter)
            {
                verticalRv.setAdapter(verticalAdapter);
            }
            verticalAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }
    
    @Override
    public void showAppended(List<Map<String, String>> items){
        // Null or empty input hides the horizontal list and its divider rather than showing an
        // empty strip.
        if (items == null || items.isEmpty())
        {
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
        }
        else
        {
            orientationRv.setVisibility(View.VISIBLE);
            seqLine.setVisibility(View.VISIBLE);
            if (orientationAdapter == null)
            {
                orientationAdapter = new OrientationAdapter(getContext().getApplicationContext(), items);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                orientationAdapter.setOnItemClickListener(this);
                orientationRv.setLayoutManager(manager);
                orientationRv.setAdapter(orientationAdapter);
                
            }
            else
            {
                orientationAdapter.notifyDataSetChanged();
                // Scrolls so the last item is in view; with three items that is position 2.
                orientationRv.smoothScrollToPosition(orientationAdapter.getItemCount() - 1);
            }
        }
    }

    public void loadData(){
        // Each call replaces any earlier presenter with a new one, and start begins its first
        // load.
        presenter = new OrgListPresenter(pageControl, this);
        presenter.start();
    }

    public void initView(){
        // refreshLayout is looked up here rather than bound, so it is null until this line runs;
        // stopRefreshing checks for that.
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        pageControl.initPage();
        refreshLayout.setOnRefreshListener(this);
        verticalRv.addOnScrollListener(new ImageScrollListener());
        FrameLayout flContainer = (FrameLayout)findViewById(R.id.fl_status);
        // The status layout is placed in the fl_status container and registered with pageControl
        // as its navigation view for verticalRv.
        StatusControl statusControl = new PageLayout(pageControl, flContainer, verticalRv);
        flContainer.addView(statusControl.getView());
        pageControl.setNavigationView(statusControl);
        // The spinner is turned on before loading, so taps stay blocked until the first result
        // calls stopRefreshing.
        refreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        // Registration is guarded because EventBus throws if the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        initView();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistering here stops onReceiveMsg from reaching the presenter while the references
        // below are dropped.
        EventBus.getDefault().unregister(this);
        if (verticalAdapter != null)
        {
            verticalAdapter = null;
        }
        
        if (orientationAdapter != null)
        {
            orientationAdapter = null;
        }
        
        if (searchAdapter != null)
        {
            searchAdapter = null;
        }
        
        if (refreshLayout != null)
        {
            refreshLayout = null;
        }
        
        if (pageControl != null)
        {
            pageControl = null;
        }
        presenter.init();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event){
        // Event code 4098 triggers a load only the first time it arrives. After that, an event is
        // acted on only if its code equals ContactDetailPresenter.eventType, which makes the
        // presenter retry.
        if (firstLoad && 4098 == event.code)
        {
            presenter.onLoad();
            firstLoad = false;
        }
        else if (ContactDetailPresenter.eventType == event.code)
        {
            presenter.onRetry();
        }
    }
    
    @Override
    public void onRefresh(){
        // Pull-to-refresh reloads through the presenter; the layout has already turned on its own
        // spinner for the pull.
        presenter.onLoad();
    }
    
    @Override
    public void stopRefreshing(){
        // Guarded because refreshLayout is null before initView runs and after onDestroy.
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
        
    }
}
