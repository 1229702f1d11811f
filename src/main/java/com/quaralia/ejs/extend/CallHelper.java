package com.quaralia.ejs.extend;

import android.app.Activity;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * device.callPhone的拨打扩展(经ServiceLoader加载，如网络电话)；没有实现时由系统拨号处理
 */
public interface CallHelper {
    void call(Activity activity, String phoneNumber);

    final class Provider {
        private static CallHelper instance;
        private static boolean loaded;

        private static synchronized CallHelper load() {
            if (!loaded) {
                Iterator<CallHelper> iterator = ServiceLoader.load(CallHelper.class).iterator();
                instance = iterator.hasNext() ? iterator.next() : null;
                loaded = true;
            }
            return instance;
        }

        public static boolean isSupported() {
            return load() != null;
        }

        public static CallHelper getInstance() {
            return load();
        }
    }
}
