/*
 * Keeps one shared list of release actions that pages register; release runs them in order and
 * then empties the list.
 */
package com.quaralia.core.util.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面释放(单例)：页面用到的设备资源(如摇一摇监听)开始时登记释放动作，
 * 页面销毁时release依次执行并清空。
 */
public class ReleaseManager {
    private static ReleaseManager instance;

    private final List<Runnable> hooks = new ArrayList<>();

    public static synchronized ReleaseManager getInstance() {
        if (instance == null) {
            instance = new ReleaseManager();
        }
        return instance;
    }

    public synchronized void add(Runnable hook) {
        // Equal hooks are skipped, so a hook added twice runs once.
        if (hook != null && !hooks.contains(hook)) {
            hooks.add(hook);
        }
    }

    public synchronized void remove(Runnable hook) {
        hooks.remove(hook);
    }

    public void release() {
        List<Runnable> pending;
        synchronized (this) {
            // Hooks are copied and cleared under the lock and run outside it, so a hook may call
            // add or remove safely.
            pending = new ArrayList<>(hooks);
            hooks.clear();
        }
        for (Runnable hook : pending) {
            hook.run();
        }
    }
}
