/*
 * Settings screen whose rows are built by a SettingPresenter. onCreate sets the layout and title,
 * then starts the presenter, which hands grouped row data back through setGroups so it can be
 * drawn into llContainer.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.contract.GroupReceiver;
import com.quaralia.app.contract.GroupRenderView;
import com.quaralia.app.presenter.SettingPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

//"设置"页面
public class SettingActivity extends FrmBaseActivity implements GroupReceiver
{

	/**
	 * The SettingPresenter, used both to start loading and to draw the groups; init() is called on
	 * it when the activity is destroyed.
	 */
	private GroupRenderView renderView;
	@BindView(R.id.ll_container)
	LinearLayout llContainer;

	public static void go(Context context) {
		Intent i = new Intent(context, SettingActivity.class);
		context.startActivity(i);
	}

	@Override
	public void setGroups(List<List<Map<String, String>>> groups) {
		// Each inner list is one group and each row is a string map; drawing is handed back to the
		// presenter together with the container.
		renderView.renderGroups(llContainer, groups);
	}

	public void initView() {
		setTitle(getString(R.string.set_title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.wpl_setting_activity);
		initView();
		renderView = new SettingPresenter(pageControl, this);
		renderView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (renderView != null) {
			renderView.init();
		}
	}
}
