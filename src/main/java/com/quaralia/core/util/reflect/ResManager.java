package com.quaralia.core.util.reflect;

import android.content.Context;

import com.quaralia.core.application.AppContext;

/**
 * Looks resources up by name in the app's package (for code that cannot name R directly).
 * Returns 0 when there is no such resource.
 */
public class ResManager {

    public static int getIdInt(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringInt(String name) {
        return getIdentifier(name, "string");
    }

    /** A launcher-style image: mipmap first, then drawable. */
    public static int getMipmapInt(String name) {
        int id = getIdentifier(name, "mipmap");
        return id != 0 ? id : getIdentifier(name, "drawable");
    }

    /** The string resource of that name, or "" when there is none. */
    public static String getString(String name) {
        int id = getStringInt(name);
        return id == 0 ? "" : AppContext.getContext().getString(id);
    }

    private static int getIdentifier(String name, String type) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
