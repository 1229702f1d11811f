package com.quaralia.core.application;

import android.app.Application;

/**
 * Static access to the running Application for code that has no context at hand (the Kotlin
 * download manager).
 */
public class AppUtil {

    public static Application getApplication() {
        return (Application) AppContext.getAppContext();
    }
}
