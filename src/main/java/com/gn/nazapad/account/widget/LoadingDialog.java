/*
 * A dialog with no title whose whole content is one ProgressBar. setCancelable(false) stops the
 * back key from closing it, so the code that showed it must dismiss it.
 */
package com.gn.nazapad.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs; it can't be cancelled by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
