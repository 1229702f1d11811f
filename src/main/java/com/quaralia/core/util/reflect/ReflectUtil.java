package com.quaralia.core.util.reflect;

import java.lang.reflect.Field;

/**
 * Reads static fields by class and field name, for classes that may be absent (a plug-in's
 * BuildConfig, for example).
 */
public class ReflectUtil {

    /**
     * The value of the static field, or null when the class or the field is missing.
     */
    public static Object getField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | LinkageError e) {
            return null;
        }
    }
}
