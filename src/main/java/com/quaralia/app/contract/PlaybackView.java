/*
 * Extends BaseControl, redeclaring its start with @Override, and adds pause, stop, init and
 * reload.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface PlaybackView extends BaseControl {
    @Override
    void start();
    void pause();
    void stopPlayback();
    void init();
    void reloadData();
}
