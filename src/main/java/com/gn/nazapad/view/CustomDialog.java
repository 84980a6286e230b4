/*
 * Subclasses Dialog only to drop the title bar at construction, because a window feature must be
 * requested before any content is set.
 */
package com.gn.nazapad.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title that shows only the content its caller adds (addContentView or
 * setContentView), styled by the theme it is given (R.style.Dialog).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
