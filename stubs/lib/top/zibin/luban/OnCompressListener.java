/*
 * Replacement for the Luban image compression library (top.zibin.luban), which no registry
 * serves here. It carries only the members this app calls.
 */
package top.zibin.luban;

import java.io.File;

/**
 * Hears an asynchronous {@link Luban.Builder#launch()}: onStart once, then onSuccess or onError
 * for each image, on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
