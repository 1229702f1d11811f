/*
 * Search screen built on CommonSearchActivity that shows searchable modules in a grid and contact
 * results in a list. initView wires the record, result and loading views and starts a
 * ModuleListPresenter, which reports back through showModules, showItems and showMessage.
 * onNbSearch switches to the loading state and passes the keyword to the presenter, and clearing
 * the search returns to the prompt view. searchType, read from the TAG extra, decides which
 * contact-detail screen a result opens.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.adapter.ModuleAdapter;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleListView;
import com.quaralia.app.contract.ToastView;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.presenter.ModuleListPresenter;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

public class SearchActivity extends CommonSearchActivity implements ModuleListView
{
    private ToastView searchPresenter;
    private PageNavigator pageNavigator;
    private ContactListAdapter searchResultAdapter;
    /**
     * Set from the TAG extra in initView; 1 opens local contact details, and any other value opens
     * the standard details.
     */
    private int searchType = 0;
    private ModuleAdapter moduleAdapter;
    @BindView(R.id.ll_result_title)
    LinearLayout llResultTitle;
    @BindView(R.id.sv_result)
    View resultParentView;
    @BindView(R.id.ll_prompt)
    View promptParentView;
    @BindView(R.id.ll_module)
    View canSearhModuleView;
    @BindView(R.id.rv_module)
    RecyclerView rvModule;

    /**
     * Passes -1 as the search type, so results open the standard contact details.
     */
    public static void go(Context context, boolean showAnimate) {
        go(context, showAnimate, -1);
    }

    /**
     * @param searchType 为1时打开本地联系人详情
     */
    public static void go(Context context, boolean showAnimate, int searchType) {
        // Starts with an empty keyword, and the search type travels as the TAG extra that initView
        // reads.
        Intent i = CommonSearchActivity.createIntent("", showAnimate);
        i.setClass(context, SearchActivity.class);
        i.putExtra("TAG", searchType);
        context.startActivity(i);
    }

    @Override
    public void showModules(List<ModuleBean> modules) {
        // An empty module list hides the whole module section. Otherwise the adapter is built only
        // on the first non-empty call, and later module lists are not given to it.
        if(modules.isEmpty()){
            canSearhModuleView.setVisibility(View.GONE);
        }else{
            canSearhModuleView.setVisibility(View.VISIBLE);
            if(moduleAdapter == null){
                moduleAdapter = new ModuleAdapter(getContext(),modules);
                moduleAdapter.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                        if(getActivity().isFinishing()){
                            return;
                        }
                        // A module tap opens the module through PageNavigator, using the list
                        // captured on the first call, and then closes the search screen.
                        pageNavigator.openModule(modules.get(position).loadBean);
                        getActivity().finish();
                    }
                });
                // Three modules per row.
                rvModule.setLayoutManager(new GridLayoutManager(getContext(),3));
                rvModule.setAdapter(moduleAdapter);
            }
        }
    }

    @Override
    public void showItems(List<Map<String, String>> items) {
        // Results take the place of the loading indicator.
        resultParentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (searchResultAdapter == null) {
            searchResultAdapter = new ContactListAdapter(getContext(), items);
            searchResultAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, final int position)
                {
                    if (getActivity().isFinishing())
                    {
                        return;
                    }
                    // The current keyword is saved to the search history before the tapped contact
                    // is opened by its userguid value.
                    searchRecordView.save(keyword);
                    if (searchResultAdapter.getItem(position) != null)
                    {
                        // With searchType 1 the detail screen also gets null and 1 as arguments;
                        // otherwise it gets only the userguid.
                        if (searchType == 1) {
                            ContactDetailActivity.go(getContext(), searchResultAdapter.getItem(position).get("userguid"), null, 1);
                        } else {
                            ContactDetailActivity.go(getContext(), searchResultAdapter.getItem(position).get("userguid"));
                        }
                    }
                }
            });
            searchResultAdapter.setKeyword(keyword);
            rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
            rvResult.setAdapter(searchResultAdapter);
        } else {
            // Later result sets reuse the adapter built on the first call: they update its
            // highlight keyword, redraw and jump to the top. Items from later calls are not handed
            // to the adapter here.
            searchResultAdapter.setKeyword(keyword);
            searchResultAdapter.notifyDataSetChanged();
            rvResult.scrollToPosition(0);
        }
    }

    @Override
    public void initView() {
        setLayout(R.layout.wpl_search_activity);
        // searchRecordView, rvResult and loadingView are declared in CommonSearchActivity and are
        // assigned here from this screen's layout.
        searchRecordView = findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        loadingView = findViewById(R.id.footer);

        // rvModule is used here, so the @BindView fields must already be bound when initView runs.
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);

        rvResult.setHasFixedSize(true);
        rvResult.setNestedScrollingEnabled(false);

        pageNavigator = new PageNavigator(pageControl);
        // Defaults to 0 if the TAG extra is missing; both go methods always set it.
        searchType = getIntent().getIntExtra("TAG",0);
        searchPresenter = new ModuleListPresenter(this.pageControl,this);
        searchPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchPresenter is still null if the activity is destroyed before initView has run.
        if(searchPresenter!=null){
            searchPresenter.init();
        }
    }

    @Override
    public void onNbSearch(String keyword)
    {
        // Hides the status view and shows the loading state before the presenter searches, so
        // showItems can later swap the loading state for results.
        super.onNbSearch(keyword);
        pageControl.getNavigationView().hideStatus();
        showPromptView(false);
        searchPresenter.showMessage(keyword);
    }

    @Override
    public void onNbSearchClear()
    {
        super.onNbSearchClear();
        //隐藏结果框，显示提示框
        showPromptView(true);
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message hides the result title row.
        if(TextUtils.isEmpty(message)){
            llResultTitle.setVisibility(View.GONE);
            return;
        }
        llResultTitle.setVisibility(View.VISIBLE);
        TextView textView =  llResultTitle.findViewById(R.id.tv_resultTitle);
        textView.setText(message);
    }

    /**
     * true shows only the prompt; false hides the prompt and the results and shows the loading
     * indicator, which is the state while a search runs.
     */
    public void showPromptView(boolean visible){
        if(visible){
            promptParentView.setVisibility(View.VISIBLE);
            resultParentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }else{
            promptParentView.setVisibility(View.GONE);
            resultParentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
