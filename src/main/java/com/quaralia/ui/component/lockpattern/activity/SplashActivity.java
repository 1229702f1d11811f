/*
 * Shows for two seconds, then opens CreateGestureActivity if the gesture key holds no stored
 * string, otherwise GestureLoginActivity, and finishes. The delayed navigation is posted from
 * onCreate and again from onRestart. onStop removes every pending callback, so leaving during the
 * delay cancels the navigation and coming back schedules it again.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.ui.util.lockpattern.gesture.GestureUtils;
import com.quaralia.ui.util.lockpattern.gesture.storage.GestureStorage;

public class SplashActivity extends AppCompatActivity {

    private Handler handler = new Handler() {
    };

    private GestureStorage gestureStore;


    /**
     * 判断是否有手势密码，延时跳转到创建或验证手势密码界面
     */
    private void checkGestureAndNavigate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否有手势密码
                String pwd = gestureStore.loadString(GestureUtils.getGestureKey());
                // A null string and an empty string both count as no gesture.
                if (pwd == null || "".equals(pwd)) {
                    //预跳转到 创建手势密码
                    Intent intent = new Intent(SplashActivity.this, CreateGestureActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //预跳转到 验证手势密码
                    Intent intent = new Intent(SplashActivity.this, GestureLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    private void init() {
        gestureStore = GestureStorage.getInstance(this);
        //获取屏幕的宽和高
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        checkGestureAndNavigate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reposts the navigation that onStop cancelled, since onCreate does not run again on a
        // restart.
        checkGestureAndNavigate();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
