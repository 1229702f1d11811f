package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.CommonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide context: wraps the Application, keeps the stack of live activities, answers the
 * first-run and restart questions and builds the shared image options. The Application calls
 * {@link #init(Application)} first thing in its onCreate.
 */
public class AppContext extends ContextWrapper {

    /** Implemented by the Application: ends the user's session. */
    public interface SessionHandler {

        /** The user logs out (push and local stores closed) and is sent to log in again. */
        void logout(Context context);

        /** The session is dropped and the user is sent back to log in. */
        void reLogin(Context context);
    }

    /** Store key that is empty until the first start of the app has passed. */
    private static final String KEY_FIRST_RUN = "key_isFirst";

    private static AppContext instance;

    private final Application application;

    /** Live activities, oldest first. */
    private final List<Activity> activities = new ArrayList<>();

    private final boolean firstRun;

    /** Set when this process started inside the app instead of at its launcher. */
    private boolean needRestart;

    /** False until the first activity of this process has been created. */
    private boolean started;

    private AppContext(Application application) {
        super(application);
        this.application = application;
        instance = this;
        firstRun = AppConfig.getConfigValue(KEY_FIRST_RUN).isEmpty();
        if (firstRun) {
            AppConfig.setConfigValue(KEY_FIRST_RUN, "0");
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!started) {
                    started = true;
                    // A process whose first activity is a restored one (the system killed the
                    // process and brought back an inner page) never ran the splash, so its state
                    // must be rebuilt from the launcher.
                    needRestart = savedInstanceState != null && !isLauncher(activity);
                } else if (isLauncher(activity)) {
                    needRestart = false;
                }
                synchronized (activities) {
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed page becomes the top of the stack.
                synchronized (activities) {
                    if (activities.remove(activity)) {
                        activities.add(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Binds the application; called once from the Application's onCreate before anything reads
     * settings or starts a page. Later calls return the existing instance.
     */
    public static synchronized AppContext init(Application application) {
        if (instance == null || instance.application != application) {
            new AppContext(application);
        }
        return instance;
    }

    /**
     * The application context, bound by the Application's init.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppContext.init(Application) has not been called");
        }
        return instance;
    }

    public static Context getContext() {
        return getInstance();
    }

    /** The Application (the manifest's FrmApplication), typed as the caller needs it. */
    @SuppressWarnings("unchecked")
    public static <T extends Application> T getApplication() {
        return (T) getInstance().application;
    }

    /** Store key of the incoming-call caller-ID popup switch ("1" on). */
    public static String getComingCallConfigKey() {
        return "key_comingCallPopup";
    }

    /** Live activities, oldest first (a copy). */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /** The most recently created or resumed live activity, or null. */
    public Activity getCurrentActivity() {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
            return null;
        }
    }

    /** True during the first start of the app after installation (or after its data was cleared). */
    public boolean isFirstRun() {
        return firstRun;
    }

    /** True when the process was restored straight into an inner page, see the callbacks above. */
    public boolean isNeedRestart() {
        return needRestart;
    }

    /** Logs the user out; the Application (a {@link SessionHandler}) does the work. */
    public void logout(Context context) {
        ((SessionHandler) application).logout(context);
    }

    /** Sends the user to log in again with the current session dropped. */
    public void relogin(Context context) {
        ((SessionHandler) application).reLogin(context);
    }

    /**
     * The token and login flags are dropped, the user kept, every page is closed and the given page
     * (the login screen) starts a new task.
     */
    void endSession(Intent next) {
        CommonInfo.getInstance().clearSession();
        for (Activity activity : getActivities()) {
            activity.finish();
        }
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(next);
    }

    /** Image options with the given placeholder (0 for none), cached in memory and on disk. */
    public static DisplayImageOptions getImageOptions(int placeholderRes) {
        return getImageOptions(0, placeholderRes, true, true);
    }

    /**
     * Image options: corner radius in pixels (0 for square corners), placeholder shown while
     * loading, for an empty URL and on failure (0 for none), memory and disk caching.
     */
    public static DisplayImageOptions getImageOptions(int cornerRadius, int placeholderRes, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (placeholderRes != 0) {
            builder.showImageOnLoading(placeholderRes)
                    .showImageForEmptyUri(placeholderRes)
                    .showImageOnFail(placeholderRes);
        }
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    private boolean isLauncher(Activity activity) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        return launch != null && launch.getComponent() != null
                && activity.getClass().getName().equals(launch.getComponent().getClassName());
    }
}
