/*
 * Offline-contact screen that reuses the contact pager from MainContactFragment with two
 * ContactTypeFragment pages and adds an organization sync action. setupViews swaps in the two
 * pages and sizes the slider for two tabs. When no last sync time is stored, it asks the user
 * either to sync now or to leave the screen. syncOrganization calls the contact plugin's server
 * operation and, on success, posts a MessageEvent with code 16641 on EventBus.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.adapter.ContactPagerAdapter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class OfflineContactFragment extends MainContactFragment {

	@Override
	public void setupViews() {
		// Hides the recent-contacts section and sets up two navigation icons, search at index 0
		// and sync at index 1, matching the positions in onNbRight.
		findViewById(R.id.ll_recent).setVisibility(View.GONE);
		setTitle(R.string.offline_contact_title);
		getNbViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_search_nav_btn);
		getNbViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
		getNbViewHolder().nbRightIvs[1].setImageResource(R.mipmap.img_sync_nav_btn);
		getNbViewHolder().nbRightIvs[1].setVisibility(View.VISIBLE);

		// The inherited page list is replaced rather than added to, so the pager holds exactly
		// these two pages.
		fragments.clear();
		fragments.add(ContactTypeFragment.newInstance2(0));
		fragments.add(ContactTypeFragment.newInstance2(1));

		// A weight sum of 2 and half the screen width size the slide indicator for two tabs; for
		// example, a 1080 px wide screen gives a 540 px slide.
		llSlide.setWeightSum(2f);
		slideWidth = DeviceUtil.getScreenWidth(getContext()) / 2;

		// Tags 0 and 1 match the positions of the two pages.
		tvOrg.setTag(0);
		tvMyOU.setTag(1);
		tvOrg.setOnClickListener(this);
		tvMyOU.setOnClickListener(this);
		pagerContainer.addOnPageChangeListener(this);
		// The offscreen limit of fragments.size() - 1, which is 1 here, keeps both pages alive
		// while switching between them.
		pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
		pagerAdapter = new ContactPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
		pagerContainer.setAdapter(pagerAdapter);

		pagerContainer.setCurrentItem(0, false);

		// An empty key_lastSynTime means no sync time has been stored. Confirming the dialog
		// starts syncOrganization, and cancelling finishes the activity.
		if (TextUtils.isEmpty(AppConfig.getConfigValue("key_lastSynTime"))) {
			AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.offline_org_syn_now), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					syncOrganization();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pageControl.getActivity().finish();
				}
			});
		}
	}

	public void syncOrganization() {
		// The loading overlay is hidden again in both the failure and the success callback.
		showLoading(getString(R.string.org_issyning));
		Map<String, String> param = new HashMap<>();
		param.put("method", "synOrganization");
		PluginManager.getInstance().invoke(pageControl.getContext(), "contact.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
			@Override
			public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject data) {
				hideLoading();
				// A failure shows the server's description, or the generic sync-failed text when
				// that description is null or empty.
				toast(TextUtils.isEmpty(errorDesc) ? pageControl.getActivity().getString(R.string.org_syn_fail) : errorDesc);
			}

			@Override
			public void onSuccess(JsonObject resp) {
				hideLoading();
				toast(pageControl.getActivity().getString(R.string.org_syn_success));
				// Posting code 16641 on EventBus tells other subscribers that the sync has
				// finished.
				EventBus.getDefault().post(new MessageEvent(16641));
			}
		});
	}

	@Override
	public void onNbRight(View v, int position) {
		if (position == 0) {
			//搜索
			SearchActivity.go(getActivity(), false, 1);
		} else if (position == 1) {
			syncOrganization();
		}
	}
}
