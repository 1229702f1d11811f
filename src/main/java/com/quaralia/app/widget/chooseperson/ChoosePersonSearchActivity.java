/*
 * Searches contacts by keyword and lets the user pick people from the results into the
 * ChoosePersonManager. onNbSearch asks the contact plugin for the first 50 matches and replaces
 * the shared results list in place, which the adapter also displays. A response is applied only if
 * its keyword still equals the current one. When checkboxes are hidden, one tap adds that person,
 * waits for fetchOuPersons and returns RESULT_OK. Otherwise taps toggle people in the manager, and
 * the right navigation button just closes the screen.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosePersonSearchActivity extends CommonSearchActivity implements ChoosePersonAdapter.OnItemClickListener {

    /**
     * The result comes back to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChoosePersonSearchActivity.class);
        intent.putExtra("searchType", "");
        activity.startActivityForResult(intent, requestCode);
    }

    private Gson gson;
    private List<Map<String, String>> results;
    private ChoosePersonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbViewHolder().nbRight[0].setText(getString(R.string.cancel));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        gson = new Gson();
        results = new ArrayList<>();
        adapter = new ChoosePersonAdapter(this, results, "{ouname}");
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        rvResult.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Called after the adapter and layout manager are attached to rvResult.
        pageControl.initPage();
    }

    @Override
    public void onItemClick(int position, boolean isCheck, final int type) {
        // The current keyword is saved to search history before either branch runs.
        searchRecordView.save(keyword);
        // Checkboxes are hidden, so a tap is treated as a final pick. The person is added and the
        // screen closes once fetchOuPersons succeeds. On failure the screen stays open.
        if (ChoosePersonManager.getInstance().hideCheckBox) {
            ChoosePersonManager.getInstance().addPerson(results.get(position));
            showLoading();
            ChoosePersonManager.getInstance().fetchOuPersons(getContext(), new ResponseCallback<String>() {
                @Override
                public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject element) {
                    hideLoading();
                    toast(TextUtils.isEmpty(message) ? getString(R.string.org_user_data_error) : message);
                }

                @Override
                public void onSuccess(String data) {
                    hideLoading();
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        } else {
            // The cancel label becomes confirm after any tap. onNbRight still only finishes,
            // because picks are already stored in the manager.
            getNbViewHolder().nbRight[0].setText(R.string.confirm);
            // Results without a "userguid" key are ignored in this mode.
            if (results.get(position).containsKey("userguid")) {
                if (isCheck) {
                    ChoosePersonManager.getInstance().addPerson(results.get(position));
                    // In single-select mode every row is redrawn, so the rows reflect the
                    // manager's current selection.
                    if (ChoosePersonManager.getInstance().singleSelect) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ChoosePersonManager.getInstance().removePerson(results.get(position));
                }
            }
        }
    }

    @Override
    public void onNbRight(View nbImageView, int position) {
        super.onNbRight(nbImageView, position);
        // Finishes without setResult, so the caller receives RESULT_CANCELED even though the
        // manager keeps what was picked.
        finish();
    }

    @Override
    public void onNbSearch(final String keyword) {
        super.onNbSearch(keyword);
        pageControl.getNavigationView().hideStatus();
        loadingView.setVisibility(View.VISIBLE);
        rvResult.setVisibility(View.GONE);
        searchRecordView.setVisibility(View.GONE);
        Map<String, String> param = new HashMap<>();
        param.put("method", "searchContactsWithKeyword");
        param.put("currentpageindex", "1");
        param.put("pagesize", "50");
        param.put("keyword", keyword);
        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject element) {
                // Drops late replies. For example, if "li" and then "lin" are searched and the
                // "li" reply arrives last, it no longer matches the field and is ignored.
                if (TextUtils.equals(keyword, ChoosePersonSearchActivity.this.keyword)) {
                    loadingView.setVisibility(View.GONE);
                    pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, getString(R.string.search_no_result));
                    toast(message);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                if (TextUtils.equals(keyword, ChoosePersonSearchActivity.this.keyword)) {
                    rvResult.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Each object in "infolist" becomes a map of string values.
                    List<Map<String, String>> s = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                    // The list is refilled rather than replaced because the adapter holds this
                    // same list object.
                    results.clear();
                    results.addAll(s);
                    adapter.notifyDataSetChanged();
                    if (results.isEmpty()) {
                        pageControl.getNavigationView().showStatus(R.mipmap.img_person_none_bg, getString(R.string.search_no_result));
                    } else {
                        pageControl.getNavigationView().hideStatus();
                    }
                }
            }
        });

    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        loadingView.setVisibility(View.GONE);
        results.clear();
        adapter.notifyDataSetChanged();
    }
}
