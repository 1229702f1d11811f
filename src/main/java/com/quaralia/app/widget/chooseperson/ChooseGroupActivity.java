/*
 * Activity for picking people by contact group. It first lists groups fetched through the contact
 * plugin, and tapping a group replaces the list with that group's members, while Back returns to
 * the groups. displayList is the one list the adapter shows: loadGroups fills it along with
 * allGroups, loadGroupMembers with task 0 fills it along with members, and backToGroups copies
 * allGroups back into it. Checking a group row fetches its members and adds all of them to, or
 * removes them from, the ChoosePersonManager selection without changing the view, while checking a
 * member row goes through the bottom bar. Loading begins 200 ms after onCreate, once gson exists.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageLayout;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.ui.widget.recycler.ImageScrollListener;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseGroupActivity extends FrmBaseActivity implements OnItemClickListener, ChoosePersonAdapter.OnItemCheckListener, ChoosePersonActionBar.SelectionListener {

    @BindView(R.id.rv)
    RecyclerView rv;

    /**
     * Read from the intent, 1 asks the server for public groups; any other value sends an empty
     * type.
     */
    private int type = 0;
    private List<Map<String, String>> allGroups = new ArrayList<>();
    private List<Map<String, String>> members = new ArrayList<>();
    /**
     * The adapter holds this list, so it is always changed in place with clear and addAll and
     * never replaced.
     */
    private List<Map<String, String>> displayList = new ArrayList<>();
    /**
     * True while members are shown; it decides whether Back stays in the activity and whether
     * select-all is enabled.
     */
    private boolean showingMembers = false;


    private ChoosePersonAdapter adapter;
    private ChoosePersonActionBar bottomBar;
    private Gson gson;

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // View type 0 rows are groups, and a tap on one shows its members (task 0); taps on member
        // rows do nothing here.
        if (adapter.getItemViewType(position) == 0) {
            loadGroupMembers(position, 0);
        }
    }

    @Override
    public void onCheckAllChanged(boolean selectAll) {
        if (selectAll) {
            // Select all works on whatever displayList holds at the moment, the groups or a
            // group's members.
            ChoosePersonManager.getInstance().addOusOrPersons(displayList);
        } else {
            ChoosePersonManager.getInstance().removeOusOrPersons(displayList);
        }
        bottomBar.updateConfirmButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(int position, boolean isChecked, int buttonView) {
        if (adapter.getItemViewType(position) == 0) {
            // A group's checkbox fetches the members and adds them (task 1) or removes them (task
            // 2), leaving the group list on screen.
            loadGroupMembers(position, isChecked ? 1 : 2);
        } else {
            bottomBar.selectPerson(displayList.get(position), isChecked);
            if (ChoosePersonManager.getInstance().hideCheckBox) {
                bottomBar.onClick(bottomBar.confirmButton);
            }
        }
    }

    // ==================================== UI

    public void initView() {
        // Defaults to 0 when the caller passed no type, which selects the empty server type.
        type = getIntent().getIntExtra("type", 0);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addOnScrollListener(new ImageScrollListener());
        FrameLayout flStatus = (FrameLayout) findViewById(R.id.fl_status);
        StatusControl statusControl = new PageLayout(pageControl, flStatus, rv);
        flStatus.addView(statusControl.getView());
        pageControl.setNavigationView(statusControl);
        bottomBar = new ChoosePersonActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            bottomBar.rootView.setVisibility(View.GONE);
        }
        // The page is set up only after the navigation view and bottom bar exist.
        pageControl.initPage();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the member view; the activity closes only from the group list.
        if (!backToGroups()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_group_activity);
        setTitle(getString(R.string.choose_person_title));

        initView();

        startLoading();
    }

    @Override
    public void onNbBack() {
        // The navigation bar's back button takes the same path as the system Back key.
        onBackPressed();
    }

    // ===========================load data
    private void loadGroups() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        if (type == 1)
            params.put("type", "public");
        else
            params.put("type", "");

        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                hideLoading();
                List<Map<String, String>> persons;
                // grouplist is parsed only when it is a JSON array; anything else leaves persons
                // null and becomes an empty list below.
                persons = data.get("grouplist") instanceof JsonArray ? gson.fromJson(data.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType()) : null;
                if (persons != null) {
                    // Group fields are copied under the keys the adapter's "{ouname}" template and
                    // the selection use, and the originals are kept; for example
                    // {"groupname":"A","objectguid":"g1"} also gets ouname "A" and ouguid "g1".
                    for (Map<String, String> group : persons) {
                        if (group.containsKey("groupname"))
                            group.put("ouname", group.get("groupname"));
                        if (group.containsKey("objectguid"))
                            group.put("ouguid", group.get("objectguid"));
                        if (group.containsKey("addresscount"))
                            group.put("usercount", group.get("addresscount"));
                    }
                } else {
                    persons = new ArrayList<>();
                }
                // Both lists are refilled in place, so the adapter, which shares displayList, sees
                // the new groups.
                allGroups.clear();
                allGroups.addAll(persons);
                displayList.clear();
                displayList.addAll(persons);
                if (allGroups.isEmpty()) {
                    // An empty result shows the no-groups status and leaves the adapter unbuilt,
                    // so later null tests on adapter apply.
                    pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg,"暂无分组");
                } else {
                    // The adapter is built once, with counts hidden and this activity as both
                    // click and check listener; later loads only redraw it.
                    if (adapter == null) {
                        adapter = new ChoosePersonAdapter(getContext(), displayList, "{ouname}");
                        adapter.setShowCount(false);
                        adapter.setOnItemClickListener(ChooseGroupActivity.this);
                        adapter.setOnItemCheckListener(ChooseGroupActivity.this);
                        rv.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject object) {
                hideLoading();
                // On failure the list area shows status 1 and the server's message is shown as a
                // toast.
                pageControl.getNavigationView().showStatus(1);
                toast(msg);
            }
        });
    }

    /**
     * task 0 shows the members, 1 adds the fetched members to the selection, 2 removes them.
     */
    private void loadGroupMembers(final int position, final int task) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        if (type == 1)
            params.put("type", "public");
        else
            params.put("type", "");
        // The position indexes allGroups, which matches the rows only while displayList shows
        // allGroups in the same order; the group's own groupguid entry is sent.
        params.put("groupguid", allGroups.get(position).get("groupguid"));
        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                hideLoading();
                List<Map<String, String>> persons;
                if (data.get("userlist") instanceof JsonArray) {
                    persons = gson.fromJson(data.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } else {
                    persons = new ArrayList<>();
                }
                // Member fields are copied to displayname and userguid, so members are shown and
                // selected by the same keys as other person lists.
                for (Map<String, String> person : persons) {
                    if (person.containsKey("objectname"))
                        person.put("displayname", person.get("objectname"));
                    if (person.containsKey("objectguid"))
                        person.put("userguid", person.get("objectguid"));
                }
                // Task 0 switches the screen to the member view, refilling members and displayList
                // in place.
                if (task == 0) {
                    showingMembers = true;
                    members.clear();
                    members.addAll(persons);
                    displayList.clear();
                    displayList.addAll(persons);
                    adapter.notifyDataSetChanged();

                    if (members.isEmpty()) {
                        pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_member_empty));
                    } else
                        pageControl.getNavigationView().hideStatus();
                    // Select-all is enabled only while members are shown, and here it becomes
                    // true.
                    bottomBar.setSelectAllEnabled(showingMembers);
                    bottomBar.updateSelectAllVisibility();
                } else if (task == 1) {
                    // Task 1 adds every fetched member to the shared selection and only updates
                    // the confirm button.
                    ChoosePersonManager.getInstance().addPersons(persons);
                    bottomBar.updateConfirmButton();
                } else if (task == 2) {
                    // Task 2 removes every fetched member and refreshes the whole bar.
                    ChoosePersonManager.getInstance().removePersons(persons);
                    bottomBar.refresh();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject object) {
                // A failure keeps the current list and view mode, and only the message is shown.
                hideLoading();
                toast(msg);
            }
        });
    }

    /**
     * Starts the screen for a result; type 1 selects public groups.
     */
    public static void go(Activity activity, int type, int request) {
        Intent intent = new Intent(activity, ChooseGroupActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and select-all state are redrawn on return, since the shared selection may have
        // changed while another screen was in front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomBar.updateSelectAll(showingMembers);
    }

    public boolean backToGroups() {
        // Returns true only when it switched from members back to groups, telling onBackPressed to
        // keep the activity open.
        if (showingMembers && adapter != null) {
            displayList.clear();
            displayList.addAll(allGroups);
            adapter.notifyDataSetChanged();
            showingMembers = false;
            pageControl.getNavigationView().hideStatus();
            bottomBar.setSelectAllEnabled(showingMembers);
            bottomBar.updateSelectAllVisibility();
            return true;
        }
        return false;
    }

    public void startLoading() {
        // gson must exist before either load callback parses data, so it is created before the
        // delayed load is posted.
        gson = new Gson();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        }, 200L);
    }


}
