/*
 * Keeps an overlay toast with phone information on screen while phoneState is nonzero and removes
 * it once phoneState returns to 0. onStartCommand records phoneState and, for state 1, the info
 * text, then starts a 500 ms repeating timer only if none exists yet. The timer task re-shows the
 * overlay whenever it is hidden, and once phoneState is 0 it dismisses the overlay and stops the
 * service on the main thread through the handler.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quaralia.app.overlay.OverlayToast;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneService extends Service {

    private Handler handler = new Handler();
    private Timer timer;
    /**
     * volatile because onStartCommand writes it on the main thread while the timer thread reads
     * it.
     */
    private volatile int phoneState = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
        if (OverlayToast.isShowing()) {
            OverlayToast.dismiss(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String info = "";
        if (intent != null) {
            phoneState = intent.getIntExtra("phoneState", 0);
        }
        if (phoneState == 1) {
            if (intent != null) {
                info = intent.getStringExtra("info");
            }
        }
        if (timer == null) {
            timer = new Timer();
            // The info is fixed when the task is created, so info from later starts is not shown
            // while this timer runs.
            timer.scheduleAtFixedRate(new PhoneStateTask(info), 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class PhoneStateTask extends TimerTask {
        private String phoneInfo;

        PhoneStateTask(String phoneInfo) {
            this.phoneInfo = phoneInfo;
        }

        public void run() {
            if (!OverlayToast.isShowing()) {
                handler.post(new Runnable() {
                    public void run() {
                        OverlayToast.show(getApplicationContext(), phoneInfo);
                    }
                });

            }
            if (phoneState == 0) {
                handler.post(new Runnable() {
                    public void run() {
                        OverlayToast.dismiss(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), PhoneService.class);
                        getApplicationContext().stopService(intent);

                    }
                });

            }
        }
    }
}
