/*
 * Notification settings screen: a master switch plus voice and vibrate switches are encoded into
 * one string code, which is saved through AppConfig and read back in initView to restore the
 * switches. The codes are "-1" for off, "0" for neither, "1" for voice only, "2" for vibrate only
 * and "3" for both. The presenter is told to hide or show, and it delivers per-type items through
 * onItemsLoaded. A switch with id tb_msg_nodisturb is routed to presenter.setState instead of
 * being saved.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.MsgTypeAdapter;
import com.quaralia.app.contract.ItemsCallback;
import com.quaralia.app.contract.VisibilityControl;
import com.quaralia.app.presenter.MessageSettingPresenter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.application.AppContext;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;
import java.util.Map;

public class NotificationSettingActivity extends FrmBaseActivity implements ItemsCallback, SwitchButton.OnCheckedChangeListener
{
    @BindView(R.id.tb_notification) SwitchButton tbOpen;
    @BindView(R.id.tb_voice) SwitchButton tbVoice;
    @BindView(R.id.tb_vibrate) SwitchButton tbVibrate;
    @BindView(R.id.ll_set) View llSet;
    @BindView(R.id.ll_msg_type) LinearLayout llMsgType;
    @BindView(R.id.rv_msg_type) RecyclerView rvMsgType;
    private MsgTypeAdapter             adapter;
    private VisibilityControl          presenter;

    public static void go(Context context)
    {
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Maps the three switches to a code: for example, master on, voice on and vibrate off gives
     * "1", while master off gives "-1" whatever the other two show.
     */
    private void saveSettings()
    {
        String setting = "-1";
        if (tbOpen.isChecked())
        {
            presenter.hide();
            llSet.setVisibility(View.VISIBLE);
            if (tbVoice.isChecked() && !tbVibrate.isChecked())
            {
                //仅声音
                setting = "1";
            }
            else if (!tbVoice.isChecked() && tbVibrate.isChecked())
            {
                //仅震动
                setting = "2";
            }
            else if (!tbVoice.isChecked() && !tbVibrate.isChecked())
            {
                //无提醒
                setting = "0";
            }
            else
            {
                //声音加震动
                setting = "3";
            }
        }
        else
        {
            llSet.setVisibility(View.GONE);
            llMsgType.setVisibility(View.GONE);
            //关闭通知
            setting = "-1";
        }
        AppConfig.saveSetting(AppContext.getContext(), setting);
    }

    /**
     * 初始化界面
     */
    public void initView()
    {
        // Any stored value other than "-1", "0", "1" or "2", "3" included, falls to the last
        // branch with all switches on.
        String actoinValue = AppConfig.getSetting(AppContext.getContext());
        if ("-1".equals(actoinValue))
        {
            llSet.setVisibility(View.GONE);
            tbOpen.setChecked(false);
        }
        else if ("0".equals(actoinValue))
        {
            //无提醒
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(false);
            tbVibrate.setChecked(false);
        }
        else if ("1".equals(actoinValue))
        {
            //声音
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(true);
            tbVibrate.setChecked(false);

        }
        else if ("2".equals(actoinValue))
        {
            //震动
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(false);
            tbVibrate.setChecked(true);
        }
        else
        {
            //默认声音加震动
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(true);
            tbVibrate.setChecked(true);
        }

        // presenter.hide runs for every code except "-1", matching saveSettings, which also calls
        // hide whenever the master switch is on.
        if (!"-1".equals(actoinValue))
        {
            presenter.hide();
        }

        // Listeners are attached only after the switches are restored, so setting their initial
        // states above does not reach onCheckedChanged or rewrite the saved code.
        tbOpen.setOnCheckedChangeListener(this);
        tbVoice.setOnCheckedChangeListener(this);
        tbVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    public void onItemsLoaded(List<Map<String, Object>> list)
    {

        if (llMsgType.getVisibility() != View.VISIBLE)
        {
            llMsgType.setVisibility(View.VISIBLE);
        }
        // The adapter and layout manager are built once with the first list; later loads only call
        // notifyDataSetChanged and do not hand the new list to the adapter.
        if (adapter == null)
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            rvMsgType.setLayoutManager(layoutManager);
            adapter = new MsgTypeAdapter(this, list);
            adapter.setCallback(this);
            rvMsgType.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_notificationset_activity);
        setTitle(getString(R.string.set_notification));
        // The presenter must exist before initView, which calls presenter.hide for every stored
        // code except "-1".
        presenter = new MessageSettingPresenter(this, pageControl);
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            presenter.show();
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean check)
    {
        //总开关会带动子开关
        if (button.getId() == R.id.tb_msg_nodisturb)
        {
            // The tag must hold an Integer; a missing tag fails with a NullPointerException when
            // it is unboxed.
            presenter.setState(button.isChecked(), (Integer)button.getTag());
        }
        else
        {
            // Turning the master switch on forces voice and vibrate on, so re-enabling
            // notifications saves code "3"; turning it off leaves the sub-switches as they were.
            if (tbOpen.isChecked() && button.getId() == R.id.tb_notification)
            {
                tbVoice.setChecked(true);
                tbVibrate.setChecked(true);
            }
            saveSettings();
        }
    }
}
