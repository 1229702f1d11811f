/*
 * Person picker that serves as the send-to screen for a shared file, built on
 * ChoosePersonActivity. Choosing a person, group or room, or the optional "my PC" row, hands off
 * to SendToPresenter, which asks for confirmation and sends the file held in SendToManager. The
 * stored file URL is cleared when the screen is destroyed.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.workplatform.wssb.ykb.R;

public class SendToActivity extends ChoosePersonActivity
{
    @BindView(R.id.ll_root)
    LinearLayout root;

    private SendToPresenter presenter;

    /**
     * Starts this screen with the groupEnable, singleSelect and isHideCheckBox extras set to "1",
     * finishes the calling activity and plays a slide-up transition.
     */
    public static void go(Activity activity)
    {
        Intent intent = new Intent(activity, SendToActivity.class);
        intent.putExtra("groupEnable", "1");
        intent.putExtra("singleSelect", "1");
        intent.putExtra("isHideCheckBox", "1");
        // 转发至选人界面
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    @Override
    protected boolean enableSlidClose()
    {
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // The closing transition is applied on every finish, including cancel and the presenter
        // closing the page.
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_bottom);
    }

    public void initView()
    {
        // Runs after super.onCreate because it uses pageControl and the bound root layout;
        // creating the presenter also starts a login check.
        presenter = new SendToPresenter(pageControl);
        pageControl.getNavigationBar().setTitle(getString(R.string.sendto_title));
        pageControl.getNavigationBar().hideNbBack();
        pageControl.getNavigationBar().getViewHolder().nbLeftText.setText(getString(R.string.cancel));
        pageControl.getNavigationBar().getViewHolder().nbLeftText.setVisibility(View.VISIBLE);

        // The "my PC" row is added at the top only when the named plugin is enabled; its tag is
        // its label, which onClick matches against.
        if (AppConfig.getInstance().isPluginEnabled("qim|ccim"))
        {
            LinearLayout v = presenter.createItemView(getString(R.string.org_mypc), this);
            root.addView(v, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 0 with RESULT_OK sends the current selection.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            // 选人
            presenter.sendSelectedTargets();
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getTag() instanceof String)
        {
            // Compares the view's tag with the localized label, the same string that
            // createItemView stored as the tag.
            if (TextUtils.equals((String) v.getTag(), getString(R.string.org_mypc)))
            {
                // 发送到电脑
                presenter.sendToMyPc();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy()
    {
        SendToManager.getInstance().clearFileUrl();
        super.onDestroy();
    }

    @Override
    protected void finishSelection()
    {
        presenter.sendSelectedTargets();
    }

    @Override
    public void onNbLeft(View v)
    {
        super.onNbLeft(v);
        // Only the left-hand "cancel" text of the navigation bar closes the page; other left-side
        // views get just the base handling.
        if (v == pageControl.getNavigationBar().getViewHolder().nbLeftText)
        {
            finish();
        }
    }
}
