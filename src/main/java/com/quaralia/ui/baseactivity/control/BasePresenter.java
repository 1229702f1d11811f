package com.quaralia.ui.baseactivity.control;

/**
 * Presenter of a page that its page starts once the views are ready.
 */
public interface BasePresenter {

    void start();
}
