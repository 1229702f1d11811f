/*
 * Optional dialing provider found through ServiceLoader; Provider checks for it and returns it.
 */
package com.quaralia.ejs.extend;

import android.app.Activity;

import com.quaralia.ejs.control.EJSPersonalServiceLoader;

/**
 * device.callPhone的拨打扩展(经ServiceLoader加载，如网络电话)；没有实现时由系统拨号处理
 */
public interface CallHelper {
    void call(Activity activity, String phoneNumber);

    final class Provider {
        public static boolean isSupported() {
            // Loads a provider just to test for one, so calling isSupported and then getInstance
            // creates two instances.
            return getInstance() != null;
        }

        public static CallHelper getInstance() {
            return EJSPersonalServiceLoader.load(CallHelper.class);
        }
    }
}
