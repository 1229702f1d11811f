/*
 * Message-history version of the base list that uses a MessageItemPresenter and reloads on
 * EventBus message events and on every resume. newInstance packs the arguments bundle,
 * onActivityCreated registers with EventBus after the base setup, and onDestroyView unregisters.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.presenter.MessageItemPresenter;
import com.quaralia.core.receiver.MessageEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageHistoryFragment extends BaseListFragment
{

	/**
	 * Stores type, typeName and typeId under the keys type, typename and typeid; this class does
	 * not read any of them back.
	 */
	public static MessageHistoryFragment newInstance(int type,String typeName,String typeId){
		MessageHistoryFragment fragment = new MessageHistoryFragment();
		Bundle b = new Bundle();
		b.putInt("type",type);
		b.putString("typename",typeName);
		b.putString("typeid",typeId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void loadData(){

		refreshLayout.setRefreshing(true);
		presenter = new MessageItemPresenter(pageControl, this);
		presenter.start();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration happens after super.onActivityCreated, so the presenter already exists when
		// an event is delivered.
		EventBus.getDefault().register(this);
		pageControl.getNavigationBar().hide();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(MessageEvent event) {
		//接到消息通知，拉取消息列表
		if (16640 == event.code) {
			Map<String, Object> map = event.data;
			// Only events with code 16640 are handled. String.valueOf lets either an Integer 1 or
			// the string "1" match, and in that case tab 1 is selected before the reload.
			if (map != null && TextUtils.equals("1", String.valueOf(map.get("init")))) {
				presenter.selectTab(1);
			}
			//接受到新消息，刷新列表
			presenter.onRetry();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume selects tab 1 and reloads, including the first resume right after
		// onActivityCreated started the presenter.
		presenter.selectTab(1);
		//刷新界面
		presenter.onRetry();
	}
}
