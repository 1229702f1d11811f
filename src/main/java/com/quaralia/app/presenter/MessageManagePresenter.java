/*
 * Drives a message-category settings screen: the pin and do-not-disturb switches, clearing
 * history, and marking everything read. start shows the cached flags at once, then fetches them
 * from the server through refreshData after a 200 ms delay. Both loads push isTop == 1 and
 * isEnable == 0 to the EnabledFlagsView as the pin and do-not-disturb states. The toggle methods
 * call the model only when the requested state differs from the model's. clearHistory and
 * markAllRead post a MessageEvent with code 16640 carrying init="1", set a result code and close
 * the activity. init cancels the delayed refresh and drops the view and callback.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.EnabledFlagsView;
import com.quaralia.app.contract.ServiceApi;
import com.quaralia.app.contract.ToggleStateView;
import com.quaralia.app.settings.MessageManageModelImpl;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息管理的Presenter
 */

public class MessageManagePresenter implements ToggleStateView {

    private PageControl view;
    /**
     * Created in start() and used only to delay the server refresh; init() cancels whatever it
     * still holds.
     */
    private Handler handler;
    private EnabledFlagsView callback;
    private ServiceApi dataModel;

    public MessageManagePresenter(PageControl view, EnabledFlagsView callback) {
        this.view = view;
        this.callback = callback;
        // The model gets the application context and the hosting activity's intent, so the view
        // must already be attached to an activity.
        this.dataModel = new MessageManageModelImpl(view.getContext().getApplicationContext(), view.getActivity().getIntent());
    }

    @Override
    public void init() {
        if (handler != null) {
            // Removes the pending refreshData so that it cannot run after the screen is torn down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void start() {
        if (handler == null) {
            // A Handler made this way binds to the looper of the calling thread, so start must run
            // on a thread with a looper, such as the main thread.
            handler = new Handler();
        }
        dataModel.loadCachedFlags(new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (callback != null) {
                    callback.setEnabledFlags(dataModel.getIsTop() == 1, dataModel.getIsEnable() == 0);
                }
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                if (view != null) {
                    view.toast(msg);
                }
            }
        });

        if (view != null) {
            view.showLoading();
        }
        // The loading indicator shown just above is hidden by refreshData's callbacks, not by the
        // cached load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 200);
    }

    @Override
    public void setTop(Boolean top) {
        // Compares against the model's own state: with isTop at 1, setTop(true) makes no request.
        if ((dataModel.getIsTop() == 1) != top) {
            if (view != null) {
                view.showLoading();
            }
            dataModel.setTop(top, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                    if (view != null && callback != null) {
                        view.hideLoading();
                        view.toast(msg);
                        // Re-sends the model's current flags to the view after a failed change.
                        callback.setEnabledFlags(dataModel.getIsTop() == 1, dataModel.getIsEnable() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void setNoDisturb(Boolean noDisturb) {
        // Do-not-disturb counts as on when isEnable is 0, so with isEnable at 0,
        // setNoDisturb(true) makes no request.
        if ((dataModel.getIsEnable() == 0) != noDisturb) {
            if (view != null) {
                view.showLoading();
            }
            dataModel.setNoDisturb(noDisturb, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                    if (view != null && callback != null) {
                        view.hideLoading();
                        view.toast(msg);
                        callback.setEnabledFlags(dataModel.getIsTop() == 1, dataModel.getIsEnable() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void clearHistory() {
        if (view != null) {
            view.showLoading();
        }
        dataModel.clearHistory(new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Everything here needs the view, so a result that arrives after init() posts no
                // event and leaves the activity open.
                if (view != null) {
                    view.hideLoading();
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put("init", "1");
                    EventBus.getDefault().post(new MessageEvent(16640, eventData));
                    // RESULT_OK is returned to the activity that started this screen.
                    view.getActivity().setResult(Activity.RESULT_OK);
                    view.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                if (view != null) {
                    view.hideLoading();
                    view.toast(msg);
                }
            }
        });
    }

    @Override
    public void markAllRead() {
        if (view != null) {
            view.showLoading();
        }
        dataModel.markAllRead(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                    view.toast(view.getActivity().getString(R.string.msg_ingnore_all_success));
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put("init", "1");
                    EventBus.getDefault().post(new MessageEvent(16640, eventData));
                    // Result code 2 differs from the RESULT_OK that clearHistory sets.
                    view.getActivity().setResult(2);
                    view.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                if (view != null) {
                    view.hideLoading();
                    view.toast(msg);
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        dataModel.loadServerFlags(new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Both view and callback must still be set; after init(), a late result changes
                // nothing on screen.
                if (view != null && callback != null) {
                    view.hideLoading();
                    callback.setEnabledFlags(dataModel.getIsTop() == 1, dataModel.getIsEnable() == 0);
                }
            }

            @Override
            public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                if (view != null) {
                    view.hideLoading();
                    view.toast(msg);
                }
            }
        });
    }

}
