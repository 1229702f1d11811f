package com.quaralia.ui.baseactivity.control;

import android.view.View;

/**
 * A status page that a page or list adds into its own frame: getStatusView is the view to add
 * (the same view as getView).
 */
public interface StatusControl extends NavigationView {

    View getStatusView();
}
