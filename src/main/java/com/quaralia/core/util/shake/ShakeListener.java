/*
 * Callback that the shake detector invokes once for each detected shake.
 */
package com.quaralia.core.util.shake;

/**
 * 摇一摇回调
 */
public interface ShakeListener {
    void onShake();
}
