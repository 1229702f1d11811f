/*
 * Drives the bottom action bar of the person chooser: a select-all toggle, an entry to the
 * selected-items screen and a confirm button, all found inside rootView. The select methods write
 * each change into the ChoosePersonManager singleton and then call refresh, so the confirm label
 * and select-all state always come from the manager's counts. Confirm checks the count against the
 * manager's maximum, waits for fetchOuPersons, then finishes the host activity with RESULT_OK. The
 * constructor binds the views at once, so rootView must already contain every id used in
 * initViews.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChoosePersonActionBar implements View.OnClickListener {

    public PageControl host;
    public View rootView;
    public CheckBox selectAllCheckBox;
    public LinearLayout selectAllLayout;
    public LinearLayout editLayout;
    public DrawableText confirmButton;
    private SelectionListener selectionListener;
    private boolean selectAllEnabled = true;

    public ChoosePersonActionBar(PageControl host, View rootView, SelectionListener selectionListener) {
        this.host = host;
        this.rootView = rootView;
        this.selectionListener = selectionListener;
        initViews();
    }

    public void initViews() {
        selectAllCheckBox = rootView.findViewById(R.id.choose_person_all_cb);
        selectAllLayout = rootView.findViewById(R.id.ll_chooseall);
        editLayout = rootView.findViewById(R.id.choose_person_edit_ll);
        confirmButton = rootView.findViewById(R.id.choose_person_confirm_dt);
        confirmButton.setClickAnimation(true);

        editLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);

        // Posted so the bar has been laid out and getHeight returns its real height. The baseWater
        // view's bottom margin then grows by that height. Each call to initViews adds the height
        // again, so the margin is cumulative.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = rootView.getHeight();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) host.findViewById(R.id.baseWater).getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + viewHeight);
            }
        });
    }

    /**
     * The confirm label depends only on the manager's selected count, so calling
     * updateConfirmButton before changing the checkbox gives the same text.
     */
    public void setSelectAllChecked(boolean isCheck) {
        updateConfirmButton();
        selectAllCheckBox.setChecked(isCheck);
    }


    public void refresh() {
        updateConfirmButton();
        updateSelectAllVisibility();
    }

    public void updateSelectAll(boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
        updateConfirmButton();
        updateSelectAllVisibility();
    }

    /**
     * With 3 selected, multi-select and a maximum of 10, the label becomes the confirm string plus
     * "(3/10)". In single-select mode it becomes "(3)". At 0 the edit entry is hidden and the
     * label is the plain confirm string.
     */
    public void updateConfirmButton() {
        int count = ChoosePersonManager.getInstance().getSelectedCount();
        if (count > 0) {
            editLayout.setVisibility(View.VISIBLE);
            if (!ChoosePersonManager.getInstance().singleSelect) {
                confirmButton.setText(host.getContext().getString(R.string.confirm) + "(" + count + "/" + ChoosePersonManager.getInstance().getMaxChooseCount() + ")");
            } else {
                confirmButton.setText(host.getContext().getString(R.string.confirm) + "(" + count + ")");
            }
        } else {
            editLayout.setVisibility(View.GONE);
            confirmButton.setText(host.getContext().getString(R.string.confirm));
        }
    }

    public void selectItem(Map<String, String> item, boolean isCheck) {
        if (isCheck) {
            ChoosePersonManager.getInstance().addGroupOrRoom(item);
        } else {
            ChoosePersonManager.getInstance().removeGroupOrRoom(item);
        }
        refresh();
    }

    public void selectOu(Map<String, String> item, boolean isCheck, RecyclerView.Adapter adapter) {
        if (isCheck) {
            ChoosePersonManager.getInstance().addOu(item);
        } else {
            ChoosePersonManager.getInstance().removeOu(item);
        }
        refresh();
    }

    public void selectPerson(Map<String, String> item, boolean isCheck) {
        if (isCheck) {
            ChoosePersonManager.getInstance().addPerson(item);
        } else {
            ChoosePersonManager.getInstance().removePerson(item);
        }
        refresh();
    }


    /**
     * An entry holding a "userguid" key is handled as a person. Any other entry is handled as an
     * ou.
     */
    public void selectEntry(Map<String, String> item, boolean isCheck, RecyclerView.Adapter adapter) {
        if (item.containsKey("userguid")) {
            selectPerson(item, isCheck);
        } else {
            selectOu(item, isCheck, adapter);
        }
    }


    /**
     * Only stores the flag. The view changes on the next refresh or updateSelectAllVisibility.
     * updateSelectAll does both steps.
     */
    public void setSelectAllEnabled(boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
    }

    /**
     * INVISIBLE keeps the toggle's space in the layout. The checkbox is cleared on every call, and
     * refresh calls this after each selection change, so any single change resets select-all.
     */
    public void updateSelectAllVisibility() {
        if (!ChoosePersonManager.getInstance().singleSelect && selectAllEnabled) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.INVISIBLE);
        }
        selectAllCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // The three checks are independent ifs. Each clicked view matches at most one of them.
        if (v == editLayout) {
            ChooseOrderActivity.go(host.getContext());
        }
        if (v == selectAllLayout) {
            // The checkbox is toggled first, so the listener receives the new state. With no
            // listener the toggle is purely visual.
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            if (selectionListener != null) {
                selectionListener.onCheckAllChanged(selectAllCheckBox.isChecked());
            }
        }
        if (v == confirmButton) {
            int count = ChoosePersonManager.getInstance().getSelectedCount();
            // A count above the maximum shows a toast and stops before any loading. A count equal
            // to the maximum is allowed through.
            if (count > ChoosePersonManager.getInstance().getMaxChooseCount()) {
                host.toast(host.getContext().getString(R.string.choose_person_more_than_max));
                return;
            }
            host.showLoading();
            ChoosePersonManager.getInstance().fetchOuPersons(host.getContext(), new ResponseCallback<String>() {
                @Override
                public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject element) {
                    host.hideLoading();
                    // An empty or null message falls back to the generic data-error string.
                    host.toast(TextUtils.isEmpty(message) ? host.getContext().getString(R.string.org_user_data_error) : message);
                }

                @Override
                public void onSuccess(String data) {
                    host.hideLoading();
                    // The activity's own starting intent is returned as the result data,
                    // unchanged.
                    host.getActivity().setResult(Activity.RESULT_OK, host.getActivity().getIntent());
                    host.getActivity().finish();
                }
            });
        }
    }

    public interface SelectionListener {
        void onCheckAllChanged(boolean isChecked);
    }

}
