/*
 * Settings screen for one message type: the top and no-disturb switches are toggled, and two rows
 * either mark all as read or clear history after a confirmation. The presenter is built in
 * onCreate with this activity as its view; it pushes switch states in through setEnabledFlags. The
 * user's flips go out through onCheckedChanged to setTop and setNoDisturb. Callers start the
 * screen for a result and pass the type id under the extra "typeid".
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.contract.EnabledFlagsView;
import com.quaralia.app.contract.ToggleStateView;
import com.quaralia.app.presenter.MessageManagePresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

public class MessageSetActivity extends FrmBaseActivity implements EnabledFlagsView, SwitchButton.OnCheckedChangeListener
{
    @BindView(R.id.tb_message_top) SwitchButton tbTop;
    @BindView(R.id.tb_message_nodisturb) SwitchButton tbNoDisturb;
    @BindView(R.id.tv_message_clear) TextView tvMessageClear;
    @BindView(R.id.rl_ingnore_all) RelativeLayout rlIngnoreAll;
    private ToggleStateView        presenter;

    public static void go(Activity activity, String typeId, int requestCode)
    {
        Intent intent = new Intent(activity, MessageSetActivity.class);
        intent.putExtra("typeid", typeId);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * The Fragment overload starts the activity from the fragment, so the result comes back to the
     * fragment's onActivityResult rather than to the host activity's.
     */
    public static void go(Fragment fragment, String typeId, int requestCode)
    {
        Intent intent = new Intent(fragment.getActivity(), MessageSetActivity.class);
        intent.putExtra("typeid", typeId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setEnabledFlags(boolean top, boolean noDisturb)
    {
        // Each switch is written only when its state differs from the requested one, so a call
        // whose values match the current switches changes nothing.
        if (tbTop.isChecked() != top)
        {
            tbTop.setChecked(top);
        }
        if (tbNoDisturb.isChecked() != noDisturb)
        {
            tbNoDisturb.setChecked(noDisturb);
        }
    }

    public void initView()
    {
        setTitle(getContext().getString(R.string.msg_set));
        // Both switches share this activity as their listener, and onCheckedChanged tells them
        // apart by reference.
        tbTop.setOnCheckedChangeListener(this);
        tbNoDisturb.setOnCheckedChangeListener(this);
    }

    @OnClick({R.id.rl_ingnore_all, R.id.rl_message_clear})
    public void onClick(View v)
    {
        switch (v.getId())
        {
        //忽略所有
            case R.id.rl_ingnore_all :
                presenter.markAllRead();
                break;
            case R.id.rl_message_clear :
                // Clearing history needs confirmation: the positive button calls clearHistory, and
                // the negative one only dismisses the dialog.
                AlertDialogHelper.showConfirmDialog(getContext(), getContext().getString(R.string.prompt),
                        getContext().getString(R.string.msg_clear_history2_remind),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                presenter.clearHistory();
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messageset_activity);

        initView();

        // The presenter is created after initView, so initView must not touch it; start is called
        // only once the field is set.
        presenter = new MessageManagePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        presenter.init();
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean check)
    {
        // Dispatch is by object identity, so any switch other than these two is ignored.
        if (button == tbTop)
        {
            presenter.setTop(check);
        }
        else if (button == tbNoDisturb)
        {
            presenter.setNoDisturb(check);
        }
    }

}
