/*
 * Lets the user walk an organization tree and check units or people. A horizontal breadcrumb list
 * shows the path of opened units, and a vertical list shows the children of the last unit in that
 * path. The path is kept in orgData.getSelectedItems() and the children in orgData.getItems().
 * Tapping a breadcrumb, tapping a unit row or pressing Back edits the path and then calls
 * refreshAll, which reloads the children of the new last entry. Check state is kept in the
 * ChoosePersonManager singleton, and the bottom bar reflects it; onCreate runs initView before
 * loadInitialData because loading draws into the lists and bars that initView sets up.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.OrientationAdapter;
import com.quaralia.app.settings.ContactRepository;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录服务选人插件
 */
public class ChooseOrganizationActivity extends FrmBaseActivity implements ChoosePersonAdapter.OnItemCheckListener, ChoosePersonActionBar.SelectionListener {

    /**
     * Horizontal breadcrumb list over orgData.getSelectedItems(); the entry on the right is the
     * unit whose children are shown.
     */
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    /**
     * Vertical list of the current unit's children, both units and people, over
     * orgData.getItems().
     */
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;

    /**
     * Holds the breadcrumb path and the current children and performs both loads. It is created in
     * loadInitialData, which onCreate calls before onResume reads it.
     */
    private ContactRepository orgData;

    private OrientationAdapter orientationAdapter;
    private ChoosePersonAdapter verticalAdapter;
    private ChoosePersonActionBar bottomBar;
    /**
     * Set in loadInitialData so that the first onResume after onCreate skips the select-all
     * recount. onResume clears it every time it runs, so later resumes do the recount.
     */
    private boolean ignoreResume;
    /**
     * True only when the "isMyOU" extra equals "1". The path root is then the user's own unit,
     * taken from AppConfig user info.
     */
    private boolean isMyOu = false;

    /**
     * isMyOU is passed as a string; only "1" selects my-unit mode, and any other value, including
     * null, browses the whole directory.
     */
    public static void go(Activity activity, String isMyOU, int requestCode) {
        Intent intent = new Intent(activity, ChooseOrganizationActivity.class);
        intent.putExtra("isMyOU", isMyOU);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs after every change to the path. It redraws the breadcrumbs, scrolls to the deepest
     * entry and unchecks select-all because the child list is about to be replaced, then reloads
     * the children.
     */
    private void refreshAll() {
        orientationAdapter.notifyDataSetChanged();
        orientationRv.smoothScrollToPosition(orientationAdapter.getItemCount() - 1);
        bottomBar.selectAllCheckBox.setChecked(false);
        loadOrganizations();

    }

    /**
     * Clears the shown children before the request so rows from the previous unit do not stay on
     * screen while loading. The adapter null check skips the clear on the first load. Success and
     * failure both end in setupVerticalList, so the list and the empty-status page are redrawn
     * either way.
     */
    private void loadOrganizations() {
        showLoading();
        //先清除之前的数据
        if (verticalAdapter != null) {
            orgData.getItems().clear();
            verticalAdapter.notifyDataSetChanged();
        }
        // The parent sent to the request is the last path entry; for a path [top, Finance] the
        // children of Finance are fetched. It is null when the path is empty.
        Map<String, String> parent = orgData.getSelectedItems() != null && !orgData.getSelectedItems().isEmpty() ? orgData.getSelectedItems().get(orgData.getSelectedItems().size() - 1) : null;
        orgData.postJson(1, parent, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                hideLoading();
                setupVerticalList();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                hideLoading();
                toast(errorMsg);
                setupVerticalList();
            }
        });
    }

    /**
     * Builds the breadcrumb adapter once; later calls only redraw it. If the path is still empty
     * at that point, a root entry is seeded first. In my-unit mode that entry is the user's own
     * unit; otherwise it has an empty ouguid and the org_topou title.
     */
    private void setupOrientationList() {
        if (orientationAdapter == null) {
            Map<String, String> myou = new HashMap<>();

            //如果是我的单位，预先加入myou的信息
            if (orgData.getSelectedItems().isEmpty()) {
                if (isMyOu) {
                    myou.put("ouguid", AppConfig.getInstance().getUserInfo().optString("ouguid"));
                    //如果是我的单位
                    myou.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
                }
                else {
                    myou.put("ouguid", "");
                    myou.put("ouname", getString(R.string.org_topou));
                }
                orgData.getSelectedItems().add(myou);
            }

            orientationAdapter = new OrientationAdapter(getContext(), orgData.getSelectedItems());
            orientationAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int index) {
                    List<Map<String, String>> dataList = orgData.getSelectedItems();
                    // Remove every item after the clicked one
                    for (int i = 0, end = dataList.size() - index - 1; i < end; i++) {
                        dataList.remove(dataList.size() - 1);
                    }
                    refreshAll();
                }
            });
            orientationRv.setAdapter(orientationAdapter);
        }
        else {
            orientationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the child adapter once and afterwards only redraws it. Tapping a unit row opens that
     * unit. Person rows are not navigated; their selection arrives through onItemChecked. When
     * there are no children, the empty-status page is shown through the PageLayout that initView
     * registered.
     */
    private void setupVerticalList() {
        if (verticalAdapter == null) {
            verticalAdapter = new ChoosePersonAdapter(this, orgData.getItems());
            verticalAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int index) {

                    if (!orgData.getItems().get(index).containsKey("userguid")) { //只有组织才允许点击进入
                        // The row's own map is appended to the path, so on reload it becomes the
                        // parent that loadOrganizations passes to postJson.
                        orgData.getSelectedItems().add(orgData.getItems().get(index));
                        refreshAll();
                    }
                }
            });
            verticalAdapter.setOnItemCheckListener(this);
            verticalRv.setAdapter(verticalAdapter);
        }
        else {
            verticalAdapter.notifyDataSetChanged();
        }

        if (orgData.getItems().isEmpty()) {
            pageControl.getNavigationView().showStatus(com.quaralia.workplatform.wssb.ykb.R.mipmap.img_person_none_bg, getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.org_user_empty));
        }
        else {
            pageControl.getNavigationView().hideStatus();
        }
    }

    /**
     * Adds or removes every current child in the manager with one call. It then redraws the rows
     * so each check box matches, and refreshes the confirm button.
     */
    @Override
    public void onCheckAllChanged(boolean isChecked) {
        if (isChecked) {
            ChoosePersonManager.getInstance().addOusOrPersons(orgData.getItems());
        }
        else {
            ChoosePersonManager.getInstance().removeOusOrPersons(orgData.getItems());
        }

        verticalAdapter.notifyDataSetChanged();
        bottomBar.updateConfirmButton();
    }

    @Override
    public void onItemChecked(int position, boolean isChecked, int contentType) {
        // position indexes orgData.getItems(). When check boxes are hidden, a single pick counts
        // as final, so the confirm button is pressed in code right away.
        bottomBar.selectEntry(orgData.getItems().get(position), isChecked, verticalAdapter);
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            bottomBar.onClick(bottomBar.confirmButton);
        }
    }

    /**
     * Sets up the search button on the right of the nav bar (handled in onNbRight), the bottom bar
     * and both list layouts. It also sets up the status page that covers verticalRv when the list
     * is empty. The bottom bar is hidden entirely when check boxes are hidden.
     */
    public void initView() {
        getNbViewHolder().nbRightIvs[0].setImageResource(com.quaralia.workplatform.wssb.ykb.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);

        bottomBar = new ChoosePersonActionBar(pageControl, findViewById(com.quaralia.workplatform.wssb.ykb.R.id.bottom_action_bar), this);
        bottomBar.refresh();
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            bottomBar.rootView.setVisibility(View.GONE);
        }

        LinearLayoutManager orientationManager = new LinearLayoutManager(this);
        orientationManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orientationRv.setLayoutManager(orientationManager);

        verticalRv.setLayoutManager(new LinearLayoutManager(this));
        verticalRv.addOnScrollListener(new ImageScrollListener());

        //空数据等状态页的控制器
        FrameLayout fl_status = (FrameLayout) findViewById(com.quaralia.workplatform.wssb.ykb.R.id.fl_status);
        StatusControl statusControl = new PageLayout(pageControl, fl_status, verticalRv);
        fl_status.addView(statusControl.getView());
        // Registering the status control here is what lets setupVerticalList call showStatus and
        // hideStatus through pageControl.getNavigationView().
        pageControl.setNavigationView(statusControl);
        pageControl.initPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the search screen opened in onNbRight. When search succeeds, this
        // screen passes RESULT_OK back with its own starting intent and closes, so the picker that
        // opened it also sees request code 0 with RESULT_OK.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry or none, the user is at the root and Back leaves the screen. Otherwise
        // the last entry is popped, and the else branch guarantees at least two entries, so the
        // size - 2 lookup is in range.
        if (orgData.getSelectedItems().size() <= 1) {
            super.onBackPressed();
        }
        else {
            //特殊处理顶部单位虚拟单位的选中情况
            if (TextUtils.equals(orgData.getSelectedItems().get(orgData.getSelectedItems().size() - 2).get("ouname"), "")) { //入股是虚拟顶部单位,就再去掉一个,方便返回上一层
                // An entry with an empty ouname just before the last one is removed as well.
                // Example: [root, "", A] becomes [root]. If the path was ["", A], it becomes
                // empty, and loadOrganizations then sends a null parent.
                orgData.getSelectedItems().remove(orgData.getSelectedItems().size() - 1);
            }
            orgData.getSelectedItems().remove(orgData.getSelectedItems().size() - 1);
            refreshAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(com.quaralia.workplatform.wssb.ykb.R.layout.wpl_choose_organization_activity);
        setTitle(getString(com.quaralia.workplatform.wssb.ykb.R.string.choose_person_title));
        // initView must come first because loadInitialData and its callbacks use bottomBar, both
        // lists and pageControl.
        initView();
        loadInitialData();
    }

    @Override
    public void onNbRight(View v, int id) {
        super.onNbRight(v, id);
        ChoosePersonSearchActivity.start(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ignoreResume) {
            // Select-all is checked unless the child count exceeds both the manager's ouList size
            // and its selectedPersons size. Example: with 5 children, 2 selected units and 5
            // selected persons, 5 > 2 holds but 5 > 5 does not, so the box is checked. Only counts
            // are compared; which items are selected is not checked.
            if (orgData.getItems().size() > ChoosePersonManager.getInstance().ouList.size() && orgData.getItems().size() > ChoosePersonManager.getInstance().selectedPersons.size()) {
                bottomBar.setSelectAllChecked(false);
            }
            else {
                bottomBar.setSelectAllChecked(true);
            }
            if (verticalAdapter != null) {
                verticalAdapter.notifyDataSetChanged();
            }
        }
        ignoreResume = false;
    }

    /**
     * Builds the repository and reads the mode, then builds the path root and loads the first
     * child list. In my-unit mode the user's unit is put into the path and the breadcrumbs are
     * drawn at once. Otherwise loadParentOUList runs after 200 ms, and the breadcrumbs are drawn
     * from whatever path it leaves, on success or failure alike. loadOrganizations is called right
     * away and does not wait for that delayed load.
     */
    public void loadInitialData() {
        ignoreResume = true;
        orgData = new ContactRepository(getContext());
        isMyOu = TextUtils.equals("1", getIntent().getStringExtra("isMyOU"));
        String rootOUGuid = "";

        //如果是我的单位，预先加入myou的信息
        if (isMyOu) {
            rootOUGuid = AppConfig.getInstance().getUserInfo().optString("ouguid");
            Map<String, String> myou = new HashMap<>();
            myou.put("ouguid", rootOUGuid);
            myou.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
            orgData.getSelectedItems().add(myou);
        }

        // Final copy so the anonymous Runnable can read it; it stays empty when browsing the whole
        // directory.
        final String parentGuid = rootOUGuid;

        if (!isMyOu) { //如果是选取通讯录全部信息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    orgData.loadParentOUList(parentGuid, new ResponseCallback() {
                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                            toast(errorMsg);
                            setupOrientationList();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            setupOrientationList();
                        }
                    });
                }
            }, 200);
        }
        else {
            setupOrientationList();
        }

        loadOrganizations();

    }

}
