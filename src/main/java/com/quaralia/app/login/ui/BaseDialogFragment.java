/*
 * Base for dialog fragments whose layout and size are declared by subclasses. The constructor
 * calls setupDialogParams, where subclasses assign layoutRes, width and height. onCreateView
 * inflates layoutRes, onViewCreated makes the window background transparent, then runs initViews
 * and then the optional listener. onStart pushes width and height onto the dialog window. show
 * ignores repeat requests while the dialog is already added or its tag is present.
 */
package com.quaralia.app.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Dimension;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 基本dialogFragment 设置宽高和view
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {
    /**
     * 更多参数请参考{@link ViewGroup.LayoutParams#MATCH_PARENT}
     *
     * @see ViewGroup.LayoutParams#MATCH_PARENT
     * @see ViewGroup.LayoutParams#WRAP_CONTENT
     */
    @Dimension(unit = Dimension.PX)
    protected float width = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * @see ViewGroup.LayoutParams#MATCH_PARENT
     * @see ViewGroup.LayoutParams#WRAP_CONTENT
     */
    @Dimension(unit = Dimension.PX)
    protected float height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Must be set in setupDialogParams; onCreateView inflates it directly, and inflating the
     * default -1 fails at runtime.
     */
    @LayoutRes
    protected int layoutRes = -1;

    @Nullable
    protected OnViewCreatedListener listener;

    /**
     * setupDialogParams runs before the subclass's own field initializers, so any value it assigns
     * to a subclass field with an initializer is overwritten afterwards.
     */
    public BaseDialogFragment() {
        setupDialogParams();
    }

    /**
     * just call me when you need !
     */
    public void applyWindowSize() {
        Context context = getContext();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null || context == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast keeps the special sizes intact: MATCH_PARENT is -1 and WRAP_CONTENT is -2,
        // while pixel sizes such as 864.0f become 864.
        params.width = (int) width;
        params.height = (int) height;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down the view also dismisses the dialog, allowing state loss so this works after
        // the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the size applied here takes effect each time the
        // dialog starts.
        applyWindowSize();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is used without a null check and is assumed present once the view exists.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // initViews runs before the listener, so the listener sees views the subclass has already
        // bound.
        initViews(view);
        if (listener != null) {
            listener.onDialogViewCreated(this, view);
        }
    }

    /**
     * setup dialog params, call me first <br/>
     * don't call {@link ViewGroup#inflate} to setup layout <br/>
     * use ==> {@link #layoutRes}
     *
     * @see #width
     * @see #height
     * @see #layoutRes
     */
    protected abstract void setupDialogParams();

    protected abstract void initViews(@NonNull View dialogView);

    @Deprecated
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Repeated show calls, such as double taps, do nothing while this instance is added or
        // another fragment holds the tag.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        super.show(manager, tag);
    }

    public interface OnViewCreatedListener<T extends BaseDialogFragment> {
        void onDialogViewCreated(T dialogInstance, View dialogView);
    }
}
