package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that hands what it receives to a listener (a page listening for network
 * changes); subclasses declared in the manifest handle it themselves.
 */
public class FrmBroadcastReceiver extends BroadcastReceiver {

    /** Receives the broadcasts of a {@link FrmBroadcastReceiver}. */
    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }

    private final OnReceiveListener listener;

    public FrmBroadcastReceiver() {
        this(null);
    }

    public FrmBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
