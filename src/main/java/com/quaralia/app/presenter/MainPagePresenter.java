/*
 * Runs the main page's tabs and background sign-in chain. start() either checks for a forced
 * password change or starts an update check, then shows the model's menus at its current index.
 * hideRefresh() runs at most one load at a time through the ready flag: either a direct delayed
 * message 0, or refreshToken followed by loginPlatform. The handler then broadcasts EventBus
 * events. Any 401 ends in one login-expired dialog whose button logs out. init() tears everything
 * down, and later callbacks skip their work through null checks.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.FragmentHost;
import com.quaralia.app.contract.MainPageListView;
import com.quaralia.app.contract.MainPageModel;
import com.quaralia.app.nav.UpdateManager;
import com.quaralia.app.settings.MainPageModelImpl;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagePresenter implements MainPageListView {
    
    private PageControl control;
    private FragmentHost view;
    private MainPageModel dataSource;
    private UpdateManager tabHelper;
    /**
     * True while no load is running; hideRefresh sets it false, and failures or message 0 set it
     * back so the next call can load again.
     */
    private boolean ready = true;
    /**
     * Stays true until the first message 0 has posted the 4097 fragment event.
     */
    private boolean pendingFragment = true;
    
    /**
     * Message 0 marks a load finished. It broadcasts 4098 and clears the ready gate. The first
     * time only, it broadcasts 4097 carrying the fragment of the page at getMenuIndex(), which
     * must be a valid index into getMenus().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                EventBus.getDefault().post(new MessageEvent(4098));
                ready = true;
                if (pendingFragment) {
                    pendingFragment = false;
                    MainPageBean page = dataSource.getMenus().get(dataSource.getMenuIndex());
                    MessageEvent event = new MessageEvent(4097);
                    Map<String, Object> args = new HashMap<>();
                    args.put("fragment", page.fragment);
                    event.data = args;
                    EventBus.getDefault().post(event);
                }
            }
        }
    };
    
    public MainPagePresenter(PageControl control, FragmentHost view) {
        this.control = control;
        this.view = view;
        // control must be non-null here; the model is built from the launching activity's intent.
        this.dataSource = new MainPageModelImpl(control.getActivity().getIntent());
    }
    
    private void showLoginExpired(final String err) {
        // The login flag is cleared before the dialog is shown, so when refreshToken and loginChat
        // both fail with 401 only the first shows the dialog.
        if (AppConfig.getInstance().isLogin() && control != null) {
            AppConfig.getInstance().setLogin(false);
            AlertDialogHelper.showAlert(control.getContext(),
                control.getContext().getString(R.string.prompt),
                TextUtils.isEmpty(err) ?
                    control.getContext().getString(R.string.login_expire) :
                    err,
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FrmApplication.getInstance().logout(control.getContext());
                    }
                });
        }
    }
    
    private void refreshOnline() {
        dataSource.loginPlatform(control.getContext(), new ResponseCallback() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                // On a non-401 failure message 0 is still sent, so the 4098 broadcast and the
                // first fragment event happen even when the platform login fails.
                ready = true;
                if (code == 401 && control != null) {
                    showLoginExpired(message);
                } else if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
    
            @Override
            public void onSuccess(Object o) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
    }
    
    @Override
    public void hideRefresh() {
        if (ready && control != null) {
            ready = false;
            // Opened from login and checkFirstTime() true: the token refresh is skipped and
            // message 0 fires after 500 ms with no network call.
            if (dataSource.isFromLogin() && dataSource.checkFirstTime() && handler != null) {
                handler.sendEmptyMessageDelayed(0, 500);
            } else {
                dataSource.refreshToken(control.getContext(),
                    new ResponseCallback() {
                        @Override
                        public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                            // A failed token refresh reopens the gate but sends no message 0, so
                            // no 4098 broadcast follows.
                            ready = true;
                            if (code == 401) {
                                showLoginExpired(message);
                            }
                        }
                        
                        @Override
                        public void onSuccess(Object o) {
                            if (control != null) {
                                refreshOnline();
                            }
                        }
                    });
            }
        }
        
        // This sits outside the ready check, so the chat login is started on every call, even
        // while a load is running.
        if (control != null) {
            dataSource.loginChat(control.getActivity(), new ResponseCallback() {
                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                    if (code == 401) {
                        showLoginExpired(message);
                    }
                }
                
                @Override
                public void onSuccess(Object o) {
                
                }
            });
        }
    }
    
    @Override
    public void init() {
        if (handler != null) {
            // Dropping queued messages keeps a pending message 0 from firing after the references
            // below are cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (tabHelper != null) {
            tabHelper.detach();
            tabHelper = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
    
    
    @Override
    public MainPageBean getPage(int index) {
        // Returns null for a missing menu list or an out-of-range index; for example, index 3 with
        // three menus gives null.
        if (dataSource.getMenus() != null &&
            index >= 0 &&
            index < dataSource.getMenus().size()) {
            return dataSource.getMenus().get(index);
        }
        return null;
    }
    
    @Override
    public void showPages(List<MainPageBean> pages, int index) {
        // The pages are stored in the model only; the view is updated from it in start().
        dataSource.setMenus(pages, index);
    }
    
    @Override
    public void start() {
        // setupTabs() dereferences control, so start() must run before init() clears it.
        if (dataSource.isFromLogin()) {
            checkForcePwd();
        } else {
            setupTabs();
        }
        
        if (view != null) {
            view.showPages(dataSource.getMenus(), dataSource.getMenuIndex());
        }
    }
    
    public void checkForcePwd() {
        String forceModifyPwd = AppConfig.getInstance().getUserInfo().optString("forcemodifypwd");
        // Accepts "1" or any case of "true"; "0", empty or a missing key leave the view untouched.
        if ("1".equals(forceModifyPwd) || "true".equalsIgnoreCase(forceModifyPwd)) {
            if (view != null) {
                view.init();
            }
        }
    }
    
    public void setupTabs() {
        // Kept in a field so init() can detach it; progress is shown, but no tip appears when
        // there is no update.
        tabHelper = new UpdateManager(control);
        tabHelper.setShowProgress(true);
        tabHelper.setShowNoUpdateTip(false);
        tabHelper.checkUpdate();
    }
}
