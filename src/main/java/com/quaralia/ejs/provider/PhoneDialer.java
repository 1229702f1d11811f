/*
 * Declares a dial hook plus a shared Holder. Holder.get asks EJSPersonalServiceLoader for an
 * implementation on every call, and isAvailable reports whether that lookup returned one.
 */
package com.quaralia.ejs.provider;

import android.content.Context;

import com.quaralia.ejs.control.EJSPersonalServiceLoader;

/**
 * 页面tel:链接的拨号扩展(经ServiceLoader加载)；没有实现时由系统拨号处理
 */
public interface PhoneDialer {
    void dial(Context context, String phoneNumber);

    Holder dialer = new Holder();

    final class Holder {
        public boolean isAvailable() {
            return get() != null;
        }

        public PhoneDialer get() {
            return EJSPersonalServiceLoader.load(PhoneDialer.class);
        }
    }
}
