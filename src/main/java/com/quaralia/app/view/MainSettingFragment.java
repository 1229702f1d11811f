/*
 * Shows the personal page: a user header with name, title and avatar above a container of setting
 * groups. onActivityCreated sets the layout, registers for events, adjusts the header and starts a
 * PersonalPresenter, whose results come back through showGroups and showResult. The avatar URL is
 * kept as tvHead's tag so a later 4098 event can compare it with the stored photo URL and rebind
 * only when it changed.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.contract.GroupPageView;
import com.quaralia.app.contract.GroupResultView;
import com.quaralia.app.presenter.PersonalPresenter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我页面
 */

public class MainSettingFragment extends BaseFragment implements GroupResultView {
    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    private GroupPageView presenter;

    public static MainSettingFragment newInstance() {
        MainSettingFragment fragment = new MainSettingFragment();
        Bundle bundle = new Bundle();
        // Unlike the module page, the arguments carry pageStyle set to -1.
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.rl_user)
    RelativeLayout rlUser;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_head)
    TextView tvHead;

    @BindView(R.id.iv_head)
    ImageView ivHead;

    /**
     * 初始化设置页面
     */
    public  void initSettingPage() {

        setTitle(getString(R.string.set_title));

        //初始化默认头像
        tvHead.setTag("");
        // In immersive mode the header's top padding grows by the status bar height, e.g. 16 px +
        // 24 px = 40 px.
        if (pageControl.isImmersive()) {
            rlUser.setPadding(rlUser.getPaddingLeft(), rlUser.getPaddingTop() + pageControl.getStatusBarHeight(), rlUser.getPaddingRight(), rlUser.getPaddingBottom());
        }
        // When the navigation header bar is visible, the iv_bg background is hidden.
        if (pageControl.getNavigationBar() != null && pageControl.getNavigationBar().getViewHolder().headerBar.getVisibility() == View.VISIBLE) {
            findViewById(R.id.iv_bg).setVisibility(View.GONE);
        }
    }

    @Override
    public void showGroups(List<List<Map<String, String>>> groups) {
        // Rendering is handed back to the presenter along with the container to fill.
        presenter.renderGroups(llContainer, groups);
    }

    @OnClick
    public void editPersonalInfo() {
        PersonalInfoActivity.go(getContext());
    }

    @Override
    public void showResult(String name, String title, String url) {
        tvName.setText(name);
        tvTitle.setText(title);
        // The tag records the URL now shown, for the comparison in onReceiveMsg.
        tvHead.setTag(url);
        AvatarBinder.bindAvatar(ivHead, tvHead, name, url, -1, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.wpl_personal_fragment);

        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);

        initSettingPage();
        presenter = new PersonalPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
        // Called on every destroy, so onActivityCreated must have created the presenter.
        presenter.init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {

        // Code 4097 addressed to this exact instance always hides the toolbar, unlike the module
        // page, which restores its scroll-dependent state.
        switch (event.code) {
            case 4097:
                Map eventData = event.data;
                if (eventData != null && eventData.get("fragment") == this) {
                    pageControl.setToolbarVisible(false);
                }
                break;
            case 4098:
                //个人头像修改之后，不需要重新请求数据，直接更新头像
                String oldHeadUrl = tvHead.getTag().toString();
                // Rebinding uses the name already shown and the stored photo URL; updating the tag
                // afterwards keeps the same URL from being bound twice.
                String newHeadUrl = AppConfig.getInstance().getUserPhotoUrl();
                if (!TextUtils.equals(oldHeadUrl, newHeadUrl)) {
                    AvatarBinder.bindAvatar(ivHead, tvHead, tvName.getText().toString(), newHeadUrl, -1, 0);
                    tvHead.setTag(newHeadUrl);
                }
                break;
        }

    }
}
