package com.quaralia.ui.baseactivity.control;

/**
 * A status page that a page or list adds into its own frame: getView is the view to add.
 */
public interface StatusControl extends NavigationView {
}
