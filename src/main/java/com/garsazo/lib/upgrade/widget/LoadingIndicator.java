/*
 * Cycles dots on the main thread with a self-reposting Runnable. Each step compares the view's
 * text with the text it last wrote, to tell whether someone else changed it, then rewrites the
 * text with one to three dots and reschedules itself. Call create, then init, then build to start;
 * stop cancels the step.
 */
package com.garsazo.lib.upgrade.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animated dots after a TextView's text: ".", "..", "..." in turn, until stop(). Text set on the
 * view meanwhile is kept and gets the dots after it; stop() takes the dots away.
 */
public class LoadingIndicator {

    private static final long STEP_MS = 400;

    private static final int MAX_DOTS = 3;

    private final TextView textView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The view's text without the dots. */
    private String text;

    /** The text with dots this indicator last put on the view; null when it shows none. */
    private String shown;

    private int dots;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            String current = textView.getText().toString();
            if (!current.equals(shown)) {// set by someone else since the last step
                text = current;
            }
            // dots goes 0 → 1, 1 → 2, 2 → 3, 3 → 1, so the first step shows one dot.
            dots = dots % MAX_DOTS + 1;
            StringBuilder withDots = new StringBuilder(text);
            for (int i = 0; i < dots; i++) {
                withDots.append('.');
            }
            shown = withDots.toString();
            textView.setText(shown);
            handler.postDelayed(this, STEP_MS);
        }
    };

    private LoadingIndicator(TextView textView) {
        this.textView = textView;
    }

    public static LoadingIndicator create(TextView textView) {
        return new LoadingIndicator(textView);
    }

    public LoadingIndicator init() {
        dots = 0;
        shown = null;
        return this;
    }

    /** Starts the dots. */
    public LoadingIndicator build() {
        handler.removeCallbacks(step);
        // Removing first keeps a second build from running two loops at once; the first dots
        // appear after one step.
        handler.postDelayed(step, STEP_MS);
        return this;
    }

    public void stop() {
        handler.removeCallbacks(step);
        // Text that someone else set since the last step is left as it is.
        if (textView.getText().toString().equals(shown)) {
            textView.setText(text);
        }
        shown = null;
    }
}
