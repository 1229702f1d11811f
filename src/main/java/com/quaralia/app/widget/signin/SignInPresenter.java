/*
 * Presenter for the sign-in screen; it receives location results and is stopped on destroy.
 */
package com.quaralia.app.widget.signin;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SignInPresenter extends BasePresenter {

    void handleLocationResult(String result);

    public void stop();
}
