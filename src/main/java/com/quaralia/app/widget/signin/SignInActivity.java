/*
 * Shows the server time and date, today's sign-in records, and a sign-in button. onCreate sets the
 * layout and starts a SignInPresenterImpl, which pushes data back through the SignInView methods.
 * Tapping the button checks location permission and opens the map plugin with request code 1. The
 * chosen location returns through onActivityResult and goes to presenter.handleLocationResult. The
 * presenter is stopped in onDestroy.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInActivity extends FrmBaseActivity implements SignInView {
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.rv_signin)
    RecyclerView rvSignIn;
    @BindView(R.id.ct_layout)
    ConstraintLayout ctLayout;

    private SignInPresenter presenter;
    private SignInAdapter adapter;

    public static void go(Context context) {
        context.startActivity(new Intent(context, SignInActivity.class));
    }

    /**
     * Without location permission this only requests it, with request code 0, and the user must
     * tap again. With permission, the map plugin is opened with requestcode "1", which
     * onActivityResult matches.
     */
    @OnClick(R.id.ll_sigin)
    public void onClick(View view) {
        Context context = pageControl.getContext();
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.LOCATION_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(context, PermissionUtil.LOCATION_PERMISSIONS, 0);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "openMap");
            params.put("requestcode", "1");
            params.put("PAGE_TITLE", getString(R.string.signin_title));
            PluginManager.getInstance().invoke(this, "baidumap.provider.location", params, new ResponseCallback<JsonObject>() {
                // The chosen location does not arrive here; it comes back through
                // onActivityResult.
                @Override
                public void onSuccess(JsonObject dataObj) {

                }

                @Override
                public void onFailure(int code, @Nullable String msg, @Nullable JsonObject dataObj) {
                    toast(msg);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so the views used by initView and by presenter callbacks exist
        // before the presenter starts.
        setLayout(R.layout.wpl_signin_activity);
        initView();
        presenter = new SignInPresenterImpl(pageControl, this);
        presenter.start();
    }

    public void initView() {
        setTitle(getString(R.string.signin_title));
        // Light status bar font with a blue navigation bar and white title and icons; apply()
        // commits the bar changes.
        pageControl.setStatusBarDarkFont(false);
        pageControl.getNavigationBar().setBarColor(R.color.text_blue);
        pageControl.getNavigationBar().setTitleColor(R.color.white);
        pageControl.getNavigationBar().setIconColor(R.color.white);
        pageControl.getNavigationBar().apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void showTime(String time) {
        // Expects "date time" separated by a space and shows the part after it; a string without a
        // space throws.
        this.tvTime.setText(time.split(" ")[1]);
    }

    @Override
    public void showDate(String date) {
        // date must match DateUtil.DEFAULT_FORMAT; the label is the formatted day, two spaces,
        // then the weekday.
        Date dt = DateUtil.parse(date, DateUtil.DEFAULT_FORMAT);
        this.tvDate.setText(DateUtil.format(dt, "yyyy年MM月dd日") + "  " + DateUtil.getWeekDay(dt));
    }

    @Override
    public void showRecords(List<SignInBean> records) {
        // ctLayout is shown only when there are no records and hidden otherwise.
        if (records != null && !records.isEmpty()) {
            showContent(false);
        } else {
            showContent(true);
        }
        // The adapter keeps the list from the first call and later calls only notify it. New data
        // therefore shows only if it is placed into that same list, as
        // SignInRepositoryImpl.fetchRecords does by clearing and refilling its records.
        if (adapter == null) {
            LinearLayoutManager ll = new LinearLayoutManager(getContext());
            rvSignIn.setLayoutManager(ll);
            adapter = new SignInAdapter(this, records);
            rvSignIn.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultData is passed to the presenter unparsed, as a string.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("resultData");
            presenter.handleLocationResult(response);
        }
    }

    @Override
    public void showContent(boolean isShow) {
        if (isShow) {
            this.ctLayout.setVisibility(View.VISIBLE);
        } else {
            this.ctLayout.setVisibility(View.GONE);
        }
    }
}
