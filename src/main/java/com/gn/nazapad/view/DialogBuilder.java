/*
 * Holds settings from chained setters and turns them into a Dialog built in code, with no layout
 * resource. create lays out a vertical column of an optional title, the message and a button row,
 * then applies the cancel, background and animation settings. The buttons come from actionButton,
 * which calls the listener with a fixed which value and may dismiss the dialog. Alternatively they
 * come from countDownButton, which starts a CountDownTimer when the dialog shows and sends both
 * the timer's end and a press to one guarded end step. Each create call makes a new Dialog from
 * the current settings.
 */
package com.gn.nazapad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog builder. It builds a dialog with a title (shown when not empty) and a message,
 * and either a confirm and a cancel button, reported to a DialogActionListener (0 confirm,
 * 1 cancel), or, after setCountDown, one button that shows the seconds left, reported with each
 * second and the end of the countdown to a DialogCallback.
 */
public class DialogBuilder {
    private static final int WHICH_CONFIRM = 0;
    private static final int WHICH_CANCEL = 1;

    /** Told which button was pressed: 0 confirm, 1 cancel. */
    public interface DialogActionListener {
        void onClick(Context context, Dialog dialog, int which);
    }

    /**
     * Told of each second of a countdown and, once, of its end: the countdown ran out or its
     * button was pressed. Callers override that end under either name, onButtonClick or onFinish.
     */
    public interface DialogCallback {
        /** Runs once when the countdown ends or its button is pressed; by default runs onFinish. */
        default void onButtonClick(Dialog dialog, TextView button) {
            onFinish(dialog, button);
        }

        /** The same end as onButtonClick, for callers that override it under this name. */
        default void onFinish(Dialog dialog, TextView button) {
        }

        /** Runs every second, first when the dialog shows, with the seconds left. */
        void onTick(CountDownTimer timer, Dialog dialog, TextView button, Long secondsLeft);
    }

    private final Context context;
    private final int style;
    /**
     * False by default, so a touch outside does not close the dialog unless it is asked for.
     */
    private boolean touchOutsideCancelable;
    private boolean cancelable = true;
    private boolean transparentBackground;
    /**
     * Empty by default. An empty title adds no title view, while the message view is always added,
     * even when empty.
     */
    private String title = "";
    private String message = "";
    /**
     * Null means create uses the platform's OK and Cancel strings.
     */
    private String confirmText;
    private String cancelText;
    /**
     * True by default, so either button closes the dialog even when no listener was set.
     */
    private boolean dismissOnClick = true;
    private DialogActionListener actionListener;
    /**
     * Zero leaves the window's animations as the theme gives them.
     */
    private int animation;
    /**
     * Read only when countDownCallback is set; the callback, not this value, selects the countdown
     * layout.
     */
    private int countDownSeconds;
    private DialogCallback countDownCallback;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    /**
     * A style resource becomes the dialog's theme; any other value (such as the plain style the
     * callers pass) gives the default dialog theme.
     */
    public DialogBuilder(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public DialogBuilder setTouchOutsideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setConfirmButtonText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public DialogBuilder setCancelButtonText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** The listener is told of either button; dismissOnClick then closes the dialog. */
    public DialogBuilder setButtonClickListener(boolean dismissOnClick, DialogActionListener listener) {
        this.dismissOnClick = dismissOnClick;
        this.actionListener = listener;
        return this;
    }

    /**
     * A style resource of window animations is used as it is; any other non-zero value (such as
     * the dialog animation the callers pass) gives the platform's dialog animation.
     */
    public DialogBuilder setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    /**
     * Replaces the confirm and cancel buttons with one button that counts down from seconds; the
     * countdown starts when the dialog shows.
     */
    public DialogBuilder setCountDown(int seconds, DialogCallback callback) {
        this.countDownSeconds = seconds;
        this.countDownCallback = callback;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context, isResource(style) ? style : 0);
        // This call must come before setContentView below, because the platform accepts window
        // features only before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp at density 2.0 rounds to 32 px, and the bottom padding is half of that, 16 px.
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTextColor(Color.BLACK);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(0, padding, 0, padding);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The callback alone decides the layout; the countdown seconds are not checked here.
        if (countDownCallback != null) {
            buttons.addView(countDownButton(dialog));
        } else {
            // Cancel is added before confirm, so with the row's end gravity the confirm button
            // sits at the far end.
            buttons.addView(actionButton(dialog,
                    cancelText != null ? cancelText : context.getString(android.R.string.cancel), WHICH_CANCEL));
            buttons.addView(actionButton(dialog,
                    confirmText != null ? confirmText : context.getString(android.R.string.ok), WHICH_CONFIRM));
        }
        root.addView(buttons);
        dialog.setContentView(root);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it goes first.
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
        // Because this call comes after, setCancelable(false) still wins over a true touch-outside
        // setting, and both back presses and outside touches are then ignored.
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        // The background is opaque white unless transparent was asked for; either way it replaces
        // the theme's window background.
        window.setBackgroundDrawable(new ColorDrawable(transparentBackground ? Color.TRANSPARENT : Color.WHITE));
        if (animation != 0) {
            window.setWindowAnimations(isResource(animation) ? animation : android.R.style.Animation_Dialog);
        }
        return dialog;
    }

    private Button actionButton(final Dialog dialog, String text, final int which) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, dismissOnClick can still close the dialog.
                if (actionListener != null) {
                    actionListener.onClick(context, dialog, which);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }

    private Button countDownButton(final Dialog dialog) {
        final DialogCallback callback = countDownCallback;
        final Button button = new Button(context);
        button.setText(secondsText(countDownSeconds));
        // The timer ticks every 1000 ms. The 1000L makes the multiplication long, so a large count
        // does not overflow int.
        final CountDownTimer timer = new CountDownTimer(countDownSeconds * 1000L, 1000) {
            // Set by end so that a press and the timer's own finish together still call back only
            // once.
            private boolean ended;

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 2400 ms left shows 3s, and the first tick, slightly under the full
                // time, still shows the full count.
                long secondsLeft = (millisUntilFinished + 999) / 1000;
                button.setText(secondsText(secondsLeft));
                callback.onTick(this, dialog, button, secondsLeft);
            }

            @Override
            public void onFinish() {
                end();
            }

            /** Runs the end callback once, whether the countdown ran out or the button was pressed. */
            void end() {
                if (!ended) {
                    ended = true;
                    button.setText(secondsText(0));
                    callback.onButtonClick(dialog, button);
                }
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel stops further ticks and the timer's own onFinish. The direct onFinish
                // then runs end, and the ended flag turns any later press into a no-op.
                timer.cancel();
                timer.onFinish();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The timer starts only on show, so a dialog that is created but never shown never
                // ticks. Showing it again restarts the ticks from the full time, but ended keeps
                // the end callback from running a second time.
                timer.start();
            }
        });
        return button;
    }

    private static String secondsText(long seconds) {
        return seconds + "s";
    }

    /** Resource ids carry a non-zero package byte; the callers' plain constants do not. */
    private static boolean isResource(int value) {
        return (value >>> 24) != 0;
    }

    private int dp(int value) {
        // Converts dp to pixels with this context's density, rounded to the nearest pixel.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
