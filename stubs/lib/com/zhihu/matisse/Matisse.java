/*
 * Replacement for the Matisse media picker (com.zhihu.matisse), which no registry serves here.
 * It carries only the members this app calls.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: from(fragment).choose(type) gives a {@link SelectionCreator} that starts the
 * picking screen for the fragment's result.
 */
public final class Matisse {

    /** Result extra: the picked files' paths, an ArrayList&lt;String&gt;. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(MimeType mimeType) {
        return new SelectionCreator(fragment, mimeType);
    }

    /** The paths picked on the screen, read from its result Intent. */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths != null ? paths : new ArrayList<String>();
    }
}
