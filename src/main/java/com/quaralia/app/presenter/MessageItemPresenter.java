/*
 * Replaces the parent's single-option long-press menu for a message with one whose choices depend
 * on the item's read status. setIndex builds the option labels from the item at the given
 * position, shows a list dialog, and on a choice asks the data source to delete the message or
 * mark it read. Both success paths hide loading and post a MessageEvent with code 16640 instead of
 * calling updateView as the parent does. Failures hide loading and toast the message. It works on
 * the dataSource and fragment fields inherited from MessageListPresenter2.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;

import com.quaralia.app.contract.PageResultView;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息Item展示
 */

public class MessageItemPresenter extends MessageListPresenter2 {

    public MessageItemPresenter(PageControl fragment, PageResultView view) {
        super(fragment, view);
    }

    @Override
    public void setIndex(final int position) {
        // Positions past the end of the loaded items are ignored, so a stale index from an earlier
        // list does nothing.
        if (position >= dataSource.getItems().size()) {
            return;
        }
        if (fragment != null) {
            Map<String, Object> item = dataSource.getItems().get(position);
            // The order of the labels fixes what the dialog's which index means: 0 is always
            // delete, and 1 is mark read when that option is offered.
            String[] items;
            String status = "0";
            if (item.containsKey("status")) {
                // A missing status key leaves "0", and a present null value becomes the text
                // "null"; either way both options are shown.
                status = String.valueOf(item.get("status"));
            }
            // This is a substring match: status 1 or 10 shows only delete, while 0 or 2 also
            // offers mark read.
            if (status.contains("1")) {
                items = new String[]{fragment.getContext().getString(R.string.delete)};
            } else {
                items = new String[]{fragment.getContext().getString(R.string.delete), fragment.getContext().getString(R.string.msg_info_read)};
            }

            AlertDialogHelper.showListDialog(fragment.getContext(), null, true, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                    if (which == 0) {
                        dataSource.deleteMessage(position, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (fragment != null) {
                                    fragment.hideLoading();
                                }
                                EventBus.getDefault().post(new MessageEvent(16640));
                            }

                            @Override
                            public void onFailure(int request, @android.support.annotation.Nullable String msg, @android.support.annotation.Nullable JsonObject result) {
                                if (fragment != null) {
                                    fragment.hideLoading();
                                    fragment.toast(msg);
                                }
                            }
                        });
                    } else if (which == 1) {
                        dataSource.markRead(position, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (fragment != null) {
                                    fragment.hideLoading();
                                }
                                Map<String, Object> eventData = new HashMap<>();
                                // Lists of type 1 add init="1" to the event payload; other types
                                // post an empty map.
                                if (dataSource.getType() == 1) {
                                    eventData.put("init", "1");
                                }
                                EventBus.getDefault().post(new MessageEvent(16640, eventData));
                            }

                            @Override
                            public void onFailure(int request, @android.support.annotation.Nullable String msg, @android.support.annotation.Nullable JsonObject result) {
                                if (fragment != null) {
                                    fragment.hideLoading();
                                    fragment.toast(msg);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
