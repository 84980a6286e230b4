/*
 * Setters only record options; create builds fresh views on each call: an optional title 2 sp
 * larger than the message, then the message, then a right-aligned row of buttons. The cancel
 * button appears only when more than one button is asked for, and the confirm button always
 * appears. A tap reports the button's index to the listener before the optional dismiss. Only
 * DIALOG_ANIM_NORMAL sets a window animation.
 */
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the cbdialog library, which no registry serves: builds a dialog with a title, a
 * message and a cancel and a confirm button, and reports the button pressed (0 cancel,
 * 1 confirm) to its listener.
 */
public class CBDialogBuilder {
    /** The plain dialog style. */
    public static final int DIALOG_STYLE_NORMAL = 1;
    /** The dialog's own window animation. */
    public static final int DIALOG_ANIM_NORMAL = 2;

    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int which);
    }

    private final Context context;
    private boolean touchOutsideCancelable;
    private boolean cancelable = true;
    private boolean transparentBackground;
    private String title = "";
    private String message = "";
    private int buttonCount = 2;
    private int messageSize = 16;
    private int messageColor = Color.BLACK;
    private String cancelText = "Cancel";
    private String confirmText = "OK";
    private boolean dismissOnClick = true;
    private onDialogbtnClickListener listener;
    private int animation;

    public CBDialogBuilder(Context context) {
        this.context = context;
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;
        return this;
    }

    public CBDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CBDialogBuilder c(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        return this;
    }

    public CBDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** How many buttons show: 1 only confirm, 2 cancel and confirm. */
    public CBDialogBuilder o(int buttonCount) {
        this.buttonCount = buttonCount;
        return this;
    }

    /** The message's text size in sp. */
    public CBDialogBuilder setMessageTextSize(int messageSize) {
        this.messageSize = messageSize;
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CBDialogBuilder setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public CBDialogBuilder setMessageTextColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public CBDialogBuilder setCancelButtonText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CBDialogBuilder setButtonClickListener(boolean dismissOnClick, onDialogbtnClickListener listener) {
        this.dismissOnClick = dismissOnClick;
        this.listener = listener;
        return this;
    }

    public CBDialogBuilder setDialogAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize + 2);
            titleView.setTextColor(messageColor);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
        messageView.setTextColor(messageColor);
        messageView.setPadding(0, 20, 0, 20);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (buttonCount > 1) {
            buttons.addView(button(dialog, cancelText, 0));
        }
        buttons.addView(button(dialog, confirmText, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(transparentBackground ? Color.TRANSPARENT : Color.WHITE));
        if (animation == DIALOG_ANIM_NORMAL) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        return dialog;
    }

    private Button button(final Dialog dialog, String text, final int which) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDialogbtnClick(context, dialog, which);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }
}
