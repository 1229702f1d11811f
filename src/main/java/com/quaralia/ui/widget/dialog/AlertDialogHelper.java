package com.quaralia.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.ui.R;

/**
 * Static builders of the app's alert dialogs: a message with one button (show, showAlert,
 * showMessageDialog), a question with confirm and cancel (showConfirm, showConfirmDialog), custom
 * buttons (showDialog, showCustomButtonDialog, showAlertDialog), lists (showListDialog,
 * showChoiceDialog, showItemsDialog) and a message with an image (showImageDialog). An empty title
 * or button text leaves that part out. Each returns the dialog shown, or null when the context is
 * a finishing activity.
 */
public class AlertDialogHelper {

    /**
     * The one builder behind the others.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         String positiveText, String negativeText,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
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
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static String text(Context context, int res) {
        return context == null ? null : context.getString(res);
    }

    // A message with one confirm button.

    public static AlertDialog show(Context context, String title, String message, boolean cancelable,
                                   DialogInterface.OnClickListener listener) {
        return showDialog(context, title, message, cancelable, text(context, R.string.confirm), null, listener, null);
    }

    public static AlertDialog showAlert(Context context, String title, String message, boolean cancelable,
                                        DialogInterface.OnClickListener listener) {
        return show(context, title, message, cancelable, listener);
    }

    public static AlertDialog showAlert(Context context, String title, String message,
                                        DialogInterface.OnClickListener listener) {
        return show(context, title, message, true, listener);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message, boolean cancelable,
                                                DialogInterface.OnClickListener listener) {
        return show(context, title, message, cancelable, listener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean cancelable,
                                              DialogInterface.OnClickListener listener) {
        return show(context, title, message, cancelable, listener);
    }

    // A question with confirm and cancel.

    /**
     * A message under the default title (prompt) with confirm and cancel.
     */
    public static AlertDialog showMessageDialog(Context context, String message,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showConfirm(context, text(context, R.string.prompt), message, true, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String message,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showMessageDialog(context, message, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, boolean cancelable,
                                          DialogInterface.OnClickListener confirmListener,
                                          DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, title, message, cancelable, text(context, R.string.confirm),
                text(context, R.string.cancel), confirmListener, cancelListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, boolean cancelable,
                                          DialogInterface.OnClickListener confirmListener) {
        return showConfirm(context, title, message, cancelable, confirmListener, null);
    }

    public static AlertDialog showConfirm(Context context, String title, String message,
                                          DialogInterface.OnClickListener confirmListener,
                                          DialogInterface.OnClickListener cancelListener) {
        return showConfirm(context, title, message, true, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, boolean cancelable,
                                          String confirmText, String cancelText,
                                          DialogInterface.OnClickListener confirmListener,
                                          DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, title, message, cancelable, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showConfirm(context, title, message, true, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showConfirm(context, title, message, cancelable, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                                String confirmText, String cancelText,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, title, message, cancelable, confirmText, cancelText, confirmListener, cancelListener);
    }

    // Custom buttons.

    public static AlertDialog showCustomButtonDialog(Context context, String title, String message, boolean cancelable,
                                                     String positiveText, String negativeText,
                                                     DialogInterface.OnClickListener positiveListener,
                                                     DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, title, message, cancelable, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean cancelable,
                                              String positiveText, String negativeText,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, title, message, cancelable, positiveText, negativeText, positiveListener, negativeListener);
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
        builder.setItems(items, listener);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showChoiceDialog(Context context, String title, boolean cancelable, String[] items,
                                               DialogInterface.OnClickListener listener) {
        return showListDialog(context, title, cancelable, items, listener);
    }

    public static AlertDialog showItemsDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        return showListDialog(context, null, true, items, listener);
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
        if (imageRes != 0) {
            builder.setIcon(imageRes);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(TextUtils.isEmpty(buttonText) ? text(context, R.string.confirm) : buttonText, listener);
        builder.setCancelable(cancelable);
        builder.setOnDismissListener(dismissListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
