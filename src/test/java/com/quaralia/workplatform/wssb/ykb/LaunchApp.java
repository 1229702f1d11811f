package com.quaralia.workplatform.wssb.ykb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quaralia.stubs.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part and no more. Starts the platform server replacement, points
 * the app at it, launches the manifest's launcher activity under Robolectric, allows what it asks
 * for, follows the activities it starts, prints what each screen shows and saves a PNG of each
 * under target/screenshots/. Run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        PlatformServer server = AppHost.startServer();
        AppHost.startBroker(server);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 0; intent != null && screen < 5; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                AppHost.show(activity, "screen" + screen);
                AppHost.allowRequestedPermissions(activity);
                intent = AppHost.waitForNextActivity(activity, 15000);
                if (intent == null) {
                    AppHost.show(activity, "screen" + screen);
                }
            }
        } finally {
            server.stop();
        }
    }
}
