package com.quaralia.plugin.application;

/**
 * Start-up hook of a module: the Application creates one per module and calls
 * {@link #onCreate()} once, where the module registers its plug-in providers.
 */
public abstract class BaseApplicationLogic {

    private boolean created;

    /** Called once at application start; subclasses call super first, then register. */
    public void onCreate() {
        if (created) {
            throw new IllegalStateException(getClass().getName() + ".onCreate called twice");
        }
        created = true;
    }
}
