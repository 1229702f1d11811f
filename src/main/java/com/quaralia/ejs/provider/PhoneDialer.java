package com.quaralia.ejs.provider;

import android.content.Context;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 页面tel:链接的拨号扩展(经ServiceLoader加载)；没有实现时由系统拨号处理
 */
public interface PhoneDialer {
    void dial(Context context, String phoneNumber);

    Holder dialer = new Holder();

    final class Holder {
        private PhoneDialer instance;
        private boolean loaded;

        private synchronized PhoneDialer load() {
            if (!loaded) {
                Iterator<PhoneDialer> iterator = ServiceLoader.load(PhoneDialer.class).iterator();
                instance = iterator.hasNext() ? iterator.next() : null;
                loaded = true;
            }
            return instance;
        }

        public boolean isAvailable() {
            return load() != null;
        }

        public PhoneDialer get() {
            return load();
        }
    }
}
