/*
 * The time of the last held-back press lives in a static field shared by every screen. A first
 * press on one screen and a quick second press on another therefore still count as a pair.
 */
package com.gn.nazapad.helper;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gn.nazapad.R;

/**
 * Back asks before leaving: the first press only says that a second one leaves, and a second
 * press within two seconds of it leaves.
 */
public final class ExitConfirmHelper {
    static final long CONFIRM_WINDOW_MS = 2000;
    private static long lastPress;

    private ExitConfirmHelper() {
    }

    /** True when the press is held back and the user asked to press again; false to leave. */
    public static boolean confirmExit(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // For example, a press at 10,000 ms is stored. A press at 11,500 ms is within 2,000 ms, so
        // it returns false. A press at 12,500 ms would instead start over with a new toast.
        if (lastPress != 0 && now - lastPress <= CONFIRM_WINDOW_MS) {
            // Reset so that another quick press later asks again instead of leaving at once.
            lastPress = 0;
            return false;
        }
        lastPress = now;
        Toast.makeText(activity, R.string.exit_press_again, Toast.LENGTH_SHORT).show();
        return true;
    }

    /** The same for a fragment's back press, on the screen that shows it. */
    public static boolean handle(Fragment fragment) {
        return confirmExit(fragment.getActivity());
    }
}
