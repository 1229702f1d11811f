/*
 * Collects the parts of a tip dialog in a builder and turns them into an AlertDialog in build.
 * build creates the dialog but does not show it, so the caller must call show. When an image is
 * set, a vertical header of the image and a title TextView takes the place of the standard title.
 */
package com.quaralia.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip dialog: an image above a title and a message, with one confirm button.
 */
public class TipDialog {

    /** Builds a tip dialog step by step; build() makes the dialog. */
    public static class MessageDialogBuilder {
        private final Context context;
        /**
         * Cancelable unless changed; build applies it to both the back key and outside taps.
         */
        private boolean cancelable = true;
        /**
         * Zero, the default, means no image and a plain standard title.
         */
        private int imageRes;
        private String title;
        private String message;
        private String confirmText;
        private DialogInterface.OnClickListener confirmListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setImage(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(confirmText, confirmListener);
            if (imageRes != 0) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(imageRes);
                // Lets the view's bounds follow the picture's aspect ratio, so the image keeps its
                // proportions inside the header.
                imageView.setAdjustViewBounds(true);
                LinearLayout header = new LinearLayout(context);
                header.setOrientation(LinearLayout.VERTICAL);
                header.addView(imageView);
                TextView titleView = new TextView(context);
                // The title is repeated here because the custom header replaces the standard title
                // area.
                titleView.setText(title);
                header.addView(titleView);
                builder.setCustomTitle(header);
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
