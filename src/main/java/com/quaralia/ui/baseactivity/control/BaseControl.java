package com.quaralia.ui.baseactivity.control;

/**
 * A page's presenter: started by its page once the views are ready.
 */
public interface BaseControl {

    void start();
}
