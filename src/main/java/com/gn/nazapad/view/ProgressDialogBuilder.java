/*
 * Collects a dialog's settings through chained setters and turns them into a Dialog in build().
 * build() inflates the layout, fills in its views and shows or hides them, sizes the window to a
 * share of the screen width and, when a countdown is set, ties a CountDownTimer to the dialog's
 * show and dismiss. The stop button's click and the timer's callbacks read the builder's listener
 * fields when they fire, not when build() runs, so a listener set after build() still reaches a
 * built dialog. countdownSeconds, by contrast, is read only in build().
 */
package com.gn.nazapad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gn.nazapad.R;

/**
 * Builds a progress dialog from a layout (R.layout.inflate_progressdialog) that holds a message
 * (tv_progress_message), a countdown of the seconds left (tv_progress_countdown), a tip
 * (tv_progress_tip) and a stop button (statebutton_stop). The countdown starts when the dialog
 * shows and stops when it closes; the stop button shows only after setStopButton.
 */
public class ProgressDialogBuilder {

    /**
     * Told of each second of the countdown and of its end.
     */
    public interface OnCountdownListener {

        /** The countdown reached zero. */
        void onFinish(Dialog dialog, TextView countDownTxv);

        /** Called when the countdown starts and then once a second; second is the seconds left. */
        void onTick(CountDownTimer timer, Dialog dialog, TextView countDownTxv, Long second);
    }

    /**
     * Told that the stop button was pressed.
     */
    public interface OnStopListener {

        /** which is DialogInterface.BUTTON_NEGATIVE, the stop button. */
        void onStop(Context context, Dialog dialog, int which);
    }

    private final Context context;
    private final int layoutRes;
    private final float widthRatio;
    /**
     * True unless changed, so a dialog built without setCancelable(false) closes on the back key.
     */
    private boolean cancelable = true;
    private String message;
    private String tipText;
    private boolean showCountdown;
    /**
     * Zero, the default, leaves the window animation that the dialog's style gives.
     */
    private int animationStyle;
    /**
     * Zero or less means build() makes no timer, so the countdown view keeps whatever text the
     * layout gives it.
     */
    private int countdownSeconds;
    private OnCountdownListener countdownListener;
    private boolean stopButton;
    private boolean dismissOnStop;
    private OnStopListener stopListener;

    /**
     * @param layoutRes  the dialog's layout, holding the ids above
     * @param widthRatio the dialog's width as a fraction of the screen's width
     */
    public ProgressDialogBuilder(Context context, int layoutRes, float widthRatio) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.widthRatio = widthRatio;
    }

    /** Whether the back key closes the dialog. */
    public ProgressDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ProgressDialogBuilder setTipText(String tipText) {
        this.tipText = tipText;
        return this;
    }

    /** Whether the seconds left are shown. */
    public ProgressDialogBuilder setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
        return this;
    }

    /** The window animation style the dialog opens and closes with. */
    public ProgressDialogBuilder setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /** Counts down from seconds to zero, a tick a second. */
    public ProgressDialogBuilder setCountdown(int seconds, OnCountdownListener listener) {
        this.countdownSeconds = seconds;
        this.countdownListener = listener;
        return this;
    }

    /**
     * Shows the stop button.
     *
     * @param dismissOnStop whether pressing it also closes the dialog, after the listener
     */
    public ProgressDialogBuilder setStopButton(boolean dismissOnStop, OnStopListener listener) {
        this.stopButton = true;
        this.dismissOnStop = dismissOnStop;
        this.stopListener = listener;
        return this;
    }

    public Dialog build() {
        final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        // Inflated with no parent, so the root's own layout size is not applied; the width comes
        // from window.setLayout below instead.
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);

        TextView messageView = (TextView) content.findViewById(R.id.tv_progress_message);
        messageView.setText(message);
        TextView tipView = (TextView) content.findViewById(R.id.tv_progress_tip);
        tipView.setText(tipText);
        // Hidden for null and for the empty string alike, so a cleared tip takes no room.
        tipView.setVisibility(tipText == null || tipText.isEmpty() ? View.GONE : View.VISIBLE);
        final TextView countdownView = (TextView) content.findViewById(R.id.tv_progress_countdown);
        countdownView.setVisibility(showCountdown ? View.VISIBLE : View.GONE);

        View stopView = content.findViewById(R.id.statebutton_stop);
        stopView.setVisibility(stopButton ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, since a GONE view gets no clicks.
        // The stop listener runs first, then the dialog closes, and closing also cancels the
        // countdown through the dismiss listener below.
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopListener != null) {
                    stopListener.onStop(context, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (dismissOnStop) {
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        // The cast truncates: a screen 1080 pixels wide with widthRatio 0.85 gives 918 pixels. The
        // height follows the content.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio),
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }

        if (countdownSeconds > 0) {
            // The long multiply keeps the total in range for any int seconds; 30 seconds gives a
            // 30000 ms timer ticking every 1000 ms.
            final CountDownTimer timer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the time left up to whole seconds, because ticks arrive a few
                    // milliseconds late: 29994 ms left shows 30s and 1 ms left shows 1s, so zero
                    // appears only in onFinish.
                    long second = (millisUntilFinished + 999L) / 1000L;
                    countdownView.setText(second + "s");
                    if (countdownListener != null) {
                        countdownListener.onTick(this, dialog, countdownView, second);
                    }
                }

                @Override
                public void onFinish() {
                    countdownView.setText("0s");
                    if (countdownListener != null) {
                        countdownListener.onFinish(dialog, countdownView);
                    }
                }
            };
            // Starting on show rather than in build() keeps the count in step with what the user
            // sees; each show starts it again from the full time.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    timer.start();
                }
            });
            // Cancelling stops onTick and onFinish from reaching a closed dialog's views and
            // listener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    timer.cancel();
                }
            });
        }
        return dialog;
    }
}
