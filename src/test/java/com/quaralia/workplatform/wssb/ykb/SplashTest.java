/*
 * Checks the splash under Robolectric: the app's launch intent must name InitActivity, and the
 * activity built from it must show the splash image across the window and ask for storage
 * permission. findImage walks the decor view tree depth first to find the shown ImageView whose
 * drawable came from a given resource.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.app.view.InitActivity;
import com.quaralia.core.device.PermissionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The launcher starts the splash, which shows its image and asks for storage permission. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final TestRule platform = AppHost.platform(s -> { });

    @Test
    public void launcherShowsSplashAndAsksForStorage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must be the splash itself, not the main screen.
        assertEquals(InitActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        View decor = splash.getWindow().getDecorView();
        ImageView image = findImage(decor, R.mipmap.img_init_bg);
        assertNotNull(image);
        // Equal widths prove the image spans the whole window, not only that it exists.
        assertEquals(decor.getWidth(), image.getWidth());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PermissionUtil.STORAGE_REQUEST_CODE, request.requestCode);
        // containsAll lets the request carry extra permissions but not miss any storage one.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(PermissionUtil.STORAGE_PERMISSIONS)));
    }

    /**
     * Depth first in child order, returning the first match or null; isShown also requires every
     * ancestor to be visible, and the drawable is checked for null before its shadow is read.
     */
    private static ImageView findImage(View view, int resId) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
