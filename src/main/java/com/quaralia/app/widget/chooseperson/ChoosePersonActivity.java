/*
 * Entry screen of the contact picker. The go overloads pack the selection options into the intent,
 * and loadData hands that intent to the ChoosePersonManager singleton, which holds the selection
 * shared with every sub-picker. The screen shows entry rows that open the organization, my-unit,
 * group and chat-group pickers, all with request code 0, plus a recent-contacts list read through
 * PluginManager. Confirming checks the maximum count, asks the manager to fetch the persons of the
 * selected units, and then lets the manager return the result. The shared selection is cleared on
 * destroy, and also when Back is pressed with something selected.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录服务选人插件
 */
public class ChoosePersonActivity extends FrmBaseActivity implements ChoosePersonActionBar.SelectionListener, View.OnClickListener, ChoosePersonAdapter.OnItemCheckListener {

    /**
     * Set by either fetchUserInfo callback. The 500 ms spinner timer reads it, so a fetch that
     * answers sooner never shows a spinner.
     */
    private boolean contactsLoaded;
    /**
     * Created only when the first non-empty recent list arrives and null until then, which is why
     * onResume and other users check for null.
     */
    private ChoosePersonAdapter recentAdapter;

    /* package */LinearLayout organizationLl;
    /* package */LinearLayout myOuLl;
    /* package */LinearLayout publicGroupLl;
    /* package */LinearLayout myGroupLl;
    /* package */LinearLayout imGroupLl;
    /* package */RecyclerView recentlyRv;
    /* package */LinearLayout chooseGroupLl;
    /* package */LinearLayout cyllrLl;
    /* package */TextView cyllrTv; //常用联系人标题

    /**
     * Its confirm button is rewired to this activity's onClick, so confirming goes through the
     * max-count check and the unit-person fetch.
     */
    private ChoosePersonActionBar bottomBar;
    /**
     * Created on first use in loadUserInfo.
     */
    private Gson gson;


    /**
     * Opens with a slide-up transition; finish() plays the matching transition when the screen
     * closes.
     */
    public static void go(Activity activity, boolean isSingle, boolean needGroup, String maxcount, String checkedUsers, String uncheckableUsers, int request) {
        activity.startActivityForResult(buildIntent(activity, isSingle, needGroup, maxcount, checkedUsers, uncheckableUsers), request);
        activity.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    /**
     * 加载view
     */
    private void initView() {
        getNbViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);

        recentlyRv.setLayoutManager(new LinearLayoutManager(this));
        recentlyRv.addOnScrollListener(new ImageScrollListener());
        recentlyRv.setItemAnimator(new DefaultItemAnimator());

        bottomBar = new ChoosePersonActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        // setOnClickListener replaces whatever listener the bar gave its confirm button, so
        // confirm is handled by onClick here.
        bottomBar.confirmButton.setOnClickListener(this);
        organizationLl.setOnClickListener(this);
        myOuLl.setOnClickListener(this);
        myGroupLl.setOnClickListener(this);
        publicGroupLl.setOnClickListener(this);
        imGroupLl.setOnClickListener(this);

        pageControl.initPage();
    }

    /**
     * Flags are stored as "1"/"0" strings, and empty or null user lists are left out of the
     * intent. Example: single true, needGroup false and maxcount null give singleSelect "1",
     * groupEnable "0" and the contact_select_maxcount resource as maxChooseCount.
     */
    private static Intent buildIntent(Context context, boolean single, boolean needGroup, String maxcount, String checkedUsers, String uncheckableUsers) {
        Intent intent = new Intent(context, ChoosePersonActivity.class);

        if (!TextUtils.isEmpty(checkedUsers))
            intent.putExtra("selectedUsers", checkedUsers);

        if (!TextUtils.isEmpty(uncheckableUsers))
            intent.putExtra("unableSelectUsers", uncheckableUsers);

        intent.putExtra("singleSelect", single ? "1" : "0");
        intent.putExtra("groupEnable", !needGroup ? "0" : "1");
        intent.putExtra("maxChooseCount", maxcount == null ? context.getString(R.string.contact_select_maxcount) : maxcount);
        return intent;
    }

    protected void finishSelection() {
        // The manager builds and delivers the result from its shared selection.
        ChoosePersonManager.getInstance().returnResult(this.getActivity());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    @Override
    public void onItemChecked(int position, boolean isChecked, int contentType) {
        if (recentAdapter.getItemViewType(position) == 1) {  //该类型为选择item为联系人的情况，然后作出相关判,否则跳过
            bottomBar.selectPerson(recentAdapter.getItem(position), isChecked);
            // When check boxes are hidden, a single pick is final, so the confirm path runs at
            // once with its max-count check and fetch.
            if (ChoosePersonManager.getInstance().hideCheckBox) {
                onClick(bottomBar.confirmButton);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every sub-picker and the search screen are started with request code 0. When one returns
        // RESULT_OK, the shared selection is returned directly, without the max-count check or the
        // unit-person fetch that the confirm button performs.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ChoosePersonManager.getInstance().returnResult(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware Back key through the same rule as the nav-bar back button.
        onNbBack();
    }

    @Override
    public void onClick(View v) {
        if (v == organizationLl) {

            // "0" browses the whole directory and "1" starts at the user's own unit, as
            // ChooseOrganizationActivity reads the extra.
            ChooseOrganizationActivity.go(this, "0", 0);

        }
        else if (v == myOuLl) {

            ChooseOrganizationActivity.go(this, "1", 0);

        }
        else if (v == publicGroupLl) {

            ChooseGroupActivity.go(this, 1, 0);

        }
        else if (v == myGroupLl) {

            ChooseGroupActivity.go(this, 0, 0);

        }
        else if (v == imGroupLl) {

            ChooseChatGroupActvity.go(this, 0);

        }
        else if (v == bottomBar.confirmButton) {
            // Example: with a maximum of 5, six selected entries show the toast and stop, while
            // five continue.
            if (ChoosePersonManager.getInstance().getSelectedCount() > ChoosePersonManager.getInstance().getMaxChooseCount()) {
                toast(getContext().getString(R.string.choose_person_more_than_max));
                return;
            }
            showLoading();
            ChoosePersonManager.getInstance().fetchOuPersons(getContext(), new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    hideLoading();
                    // The user may have left while the fetch was running, so the result is
                    // returned only while this screen is still open.
                    if (!ChoosePersonActivity.this.isFinishing()) {
                        finishSelection();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    hideLoading();
                    // Falls back to a generic message when the server gives no error text.
                    toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.org_user_data_error) : errorMsg);
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        loadData();
        //隐藏勾选框时不显示底栏
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            bottomBar.rootView.setVisibility(View.GONE);
        }
        // The status page is turned off for this screen; the recent section is shown or hidden by
        // loadRecentContacts instead.
        pageControl.setStatusPageEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton selection so that the next picker session starts empty.
        ChoosePersonManager.getInstance().clearSelection();
    }

    @Override
    public void onNbBack() {
        //if no selection, close this activity normally.
        if (ChoosePersonManager.getInstance().isSelectionEmpty()) {
            super.onNbBack();
        }
        //else: clear all selection and return.
        else {
            ChoosePersonManager.getInstance().clearSelection();
            finish();
        }
    }

    /**
     * called when user taps navigation right button on the action bar (the button on the right top of page).
     */
    @Override
    public void onNbRight(View v, int id) {
        super.onNbRight(v, id);
        ChoosePersonSearchActivity.start(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recentAdapter != null) {
            // Redraws the recent list so check marks changed in a sub-picker, which edits the same
            // shared selection, show up here.
            recentAdapter.notifyDataSetChanged();
        }
        bottomBar.updateSelectAll(false);
    }

    /**
     * 加载传入参数,查找常用联系人和获取用户信息的主方法
     */
    private void loadData() {
        // Must run before anything reads the manager's options, such as the group mode just below.
        ChoosePersonManager.getInstance().initFromIntent(getIntent());
        if (ChoosePersonManager.getInstance().getGroupMode() == 1) {
            chooseGroupLl.setVisibility(View.VISIBLE);
        }
        else {
            chooseGroupLl.setVisibility(View.GONE);
        }
        contactsLoaded = false;

        // The spinner is deferred so a quick fetchUserInfo never flashes it. Example: a fetch that
        // ends at 400 ms sets contactsLoaded before this 500 ms check, so no spinner appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!contactsLoaded) {
                    showLoading();
                }
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChoosePersonManager.getInstance().fetchUserInfo(getContext(), new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        contactsLoaded = true;
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                        contactsLoaded = true;
                        hideLoading();
                        toast(errorMsg);
                    }
                });
            }
        }, 200);
        // The recent contacts are requested at once and do not wait for the delayed user-info
        // fetch.
        loadRecentContacts();
    }

    /**
     * 初始化常用联系人表
     *
     */
    private void loadRecentContacts() {
        Map<String, String> param = new HashMap<>();
        param.put("method", "getRecentContacts");
        PluginManager.getInstance().invoke(getContext(), "contact.provider.localOperation", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                List<Map<String, String>> contactList = new Gson().fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                //判断联系人列表是否为空,然后就判断是否显示常用联系人相关控件
                if (contactList != null && !contactList.isEmpty()) {

                    cyllrLl.setVisibility(View.VISIBLE);
                    cyllrTv.setVisibility(View.VISIBLE);
                    String userGuids = "";
                    for (Map<String, String> contact : contactList) {
                        //没有sequenceid但有userguid的联系人,需要再取一次用户信息
                        boolean hasSeq = !TextUtils.isEmpty(contact.get("sequenceid"));
                        if (!hasSeq && contact.containsKey("userguid")) {
                            // Guids are joined with a trailing ";"; contacts a and b give "a;b;".
                            userGuids += contact.get("userguid") + ";";
                        }
                    }

                    if (!TextUtils.isEmpty(userGuids)) {
                        loadUserInfo(contactList, userGuids);
                    }

                    if (recentAdapter == null) {
                        recentAdapter = new ChoosePersonAdapter(getContext(), contactList);
                        recentAdapter.setOnItemCheckListener(ChoosePersonActivity.this);
                        recentlyRv.setAdapter(recentAdapter);
                    }
                    else {
                        recentAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    cyllrLl.setVisibility(View.INVISIBLE);
                    cyllrTv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                toast(errorMsg);
            }
        });
    }

    /**
     * 查找组织人员信息
     */
    private void loadUserInfo(final List<Map<String, String>> contactList, String userGuids) {
        if (gson == null) {
            gson = new Gson();
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfoList");
        params.put("userguid", userGuids);

        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (data.has("infolist") && data.get("infolist") instanceof JsonArray) {
                    JsonArray infoList = data.get("infolist").getAsJsonArray();
                    for (int i = 0; i < infoList.size(); i++) {
                        JsonObject infoElement = infoList.get(i).getAsJsonObject();
                        Map<String, String> person = gson.fromJson(infoElement, new TypeToken<Map<String, String>>() {
                        }.getType());
                        //存入常用联系人
                        Map<String, String> param = new HashMap<>();
                        param.put("method", "addRecentContact");
                        param.putAll(person);
                        PluginManager.getInstance().invoke(getContext(), "contact.provider.localOperation", param, null);

                        //往联系人中加入sequenceid
                        for (Map<String, String> contact : contactList) {
                            if (TextUtils.equals(contact.get("userguid"), person.get("userguid"))) {
                                contact.put("sequenceid", person.get("sequenceid"));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                toast(errorMsg);
            }
        });

    }

    /**
     * Select-all changes have no effect on this screen.
     */
    @Override
    public void onCheckAllChanged(boolean isChecked) {

    }

    public static void go(Activity activity, boolean isSingle, boolean needGroup, String maxcount, String checkedUsers, String uncheckableUsers, int request,
                          ResponseCallback responseCallback) {
        Intent intent = buildIntent(activity, isSingle, needGroup, maxcount, checkedUsers, uncheckableUsers);
        activity.startActivityForResult(intent, request);
        activity.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    /**
     * The result is delivered to the fragment's onActivityResult, while the transition is applied
     * on its host activity.
     */
    public static void go(Fragment fragment, boolean isSingle, boolean needGroup, String maxcount, String checkedUsers, String uncheckableUsers, int request) {
        Intent intent = buildIntent(fragment.getContext(), isSingle, needGroup, maxcount, checkedUsers, uncheckableUsers);
        fragment.startActivityForResult(intent, request);
        fragment.getActivity().overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    /**
     * The platform Fragment's host activity is used as the context for building the intent.
     */
    public static void go(android.app.Fragment fragment, boolean isSingle, boolean needGroup, String maxcount, String checkedUsers,
                          String uncheckableUsers, int request) {
        Intent intent = buildIntent(fragment.getActivity(), isSingle, needGroup, maxcount, checkedUsers, uncheckableUsers);
        fragment.startActivityForResult(intent, request);
        fragment.getActivity().overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    public static void go(Activity activity, boolean isSingle, String checkedUsers, String uncheckableUsers, int request) {
        // Short form: no group entries, and the maximum comes from the contact_select_maxcount
        // resource.
        go(activity, isSingle, false, activity.getString(R.string.contact_select_maxcount), checkedUsers, uncheckableUsers, request);
    }

    public static void go(Activity activity, boolean isSingle, String checkedUsers, String uncheckableUsers, int request, ResponseCallback responseCallback) {
        go(activity, isSingle, false, activity.getString(R.string.contact_select_maxcount), checkedUsers, uncheckableUsers, request);
    }

    public static void go(Fragment fragment, boolean isSingle, String checkedUsers, String uncheckableUsers, int request) {
        go(fragment, isSingle, false, fragment.getString(R.string.contact_select_maxcount), checkedUsers, uncheckableUsers, request);
    }

    public static void go(android.app.Fragment fragment, boolean isSingle, String checkedUsers, String uncheckableUsers, int request) {
        go(fragment, isSingle, false, fragment.getString(R.string.contact_select_maxcount), checkedUsers, uncheckableUsers, request);
    }

}
