/*
 * Shows short toasts on the application context or on a given Context. showToastThrottled also
 * limits repeats, using static state shared by all callers.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.widget.Toast;

import com.gn.nazapad.IApplication;

public class ToastUtils {

    /**
     * Starts at 0, so the first throttled call always passes the interval check.
     */
    public static long lastShowTime = 0L;

    public static long intervalMillis = 1000L;

    public static boolean sticky;

    /**
     * The stored sticky flag acts as a mode. A call with the same flag shows only if
     * intervalMillis has passed since the last toast, while a call with a different flag always
     * shows and switches the mode. For example, in mode false: false at 0 ms shows, false at 500
     * is dropped, true at 600 shows, and true at 1200 is dropped.
     */
    public static void showToastThrottled(boolean sticky, Context context, String text) {
        if (ToastUtils.sticky) {
            final Long now = System.currentTimeMillis();
            if (sticky) {
                if (now - lastShowTime >= intervalMillis) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    lastShowTime = now;
                }
            } else {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                lastShowTime = now;
                ToastUtils.sticky = sticky;
            }
        } else {
            final Long now = System.currentTimeMillis();
            if (sticky) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                lastShowTime = now;
                ToastUtils.sticky = sticky;
            } else {
                if (now - lastShowTime >= intervalMillis) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    lastShowTime = now;
                }
            }
        }
    }

    public static void showToastRes(int resId) {
        CharSequence text = IApplication.getAppContext().getResources().getString(resId);
        showToast(text);
    }

    public static void showToast(CharSequence text) {
        showToastInContext(IApplication.getAppContext(), text);
    }

    public static void showToastInContext(Context context, CharSequence text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
