/*
 * Wraps AlertDialog.Builder: each public method first checks canShow, then builds, shows and
 * returns the dialog. The alert and confirm overloads all lead to the eight-argument
 * showConfirmDialog and fill in default title and button strings from resources. showListDialog
 * and showImageDialog build their own dialogs but handle cancelable the same way. A false
 * cancelable turns off both the back key and outside taps, and true turns on both.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quaralia.ui.R;

/**
 * Static builders of the app's alert dialogs: a message with one button (showAlert), a question
 * with confirm and cancel or custom buttons (showConfirmDialog), a list (showListDialog) and a
 * message with an image (showImageDialog). An empty title or button text leaves that part out.
 * Each returns the dialog shown, or null when the context is a finishing activity.
 */
public class AlertDialogHelper {

    /**
     * The one builder behind the others.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                                String positiveText, String negativeText,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        // Returns before the builder is created, so a null context never reaches the builder or
        // the resource lookups.
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A button is added only when its text is non-empty, so the null negative text that
        // showAlert passes gives a single-button dialog.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        // Outside taps follow the same flag as the back key, so a non-cancelable dialog is closed
        // by its buttons or by code, not by the user tapping around it.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-activity context, such as the application context, passes; an activity passes
        // only while it is not finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static String text(Context context, int res) {
        // Yields null for a null context, and the empty-text checks treat that as a missing part.
        return context == null ? null : context.getString(res);
    }

    // A message with one confirm button.

    public static AlertDialog showAlert(Context context, String title, String message, boolean cancelable,
                                        DialogInterface.OnClickListener listener) {
        // No negative text is passed, so the dialog has only the confirm button, and the listener
        // hears that button alone.
        return showConfirmDialog(context, title, message, cancelable, text(context, R.string.confirm), null, listener, null);
    }

    public static AlertDialog showAlert(Context context, String title, String message,
                                        DialogInterface.OnClickListener listener) {
        // Defaults to cancelable.
        return showAlert(context, title, message, true, listener);
    }

    // A question with confirm and cancel.

    /**
     * A message under the default title (prompt) with confirm and cancel.
     */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        // Goes straight to the six-argument overload with cancelable true, which then adds the
        // confirm and cancel texts.
        return showConfirmDialog(context, text(context, R.string.prompt), message, true, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, title, message, true, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        // Fills both button texts from the confirm and cancel string resources and hands over to
        // the full builder.
        return showConfirmDialog(context, title, message, cancelable, text(context, R.string.confirm),
                text(context, R.string.cancel), confirmListener, cancelListener);
    }

    // Lists: the listener gets the tapped item's index.

    public static AlertDialog showListDialog(Context context, String title, boolean cancelable, String[] items,
                                             DialogInterface.OnClickListener listener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The items take the place of a message; the listener's which argument is the tapped
        // item's index, and a tap also closes the dialog.
        builder.setItems(items, listener);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * A message with an image above it and one button; dismissListener hears every way it closes.
     */
    public static AlertDialog showImageDialog(Context context, int imageRes, String title, String message,
                                              boolean cancelable, String buttonText,
                                              DialogInterface.OnClickListener listener,
                                              DialogInterface.OnDismissListener dismissListener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Zero means no image, since 0 is never a valid resource id.
        if (imageRes != 0) {
            builder.setIcon(imageRes);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else if (imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageRes);
            builder.setCustomTitle(image);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // An empty button text falls back to the confirm string, so the dialog keeps its one
        // button.
        builder.setPositiveButton(TextUtils.isEmpty(buttonText) ? text(context, R.string.confirm) : buttonText, listener);
        builder.setCancelable(cancelable);
        builder.setOnDismissListener(dismissListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
