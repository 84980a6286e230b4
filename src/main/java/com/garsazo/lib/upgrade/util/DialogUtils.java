/*
 * Builds confirm dialogs that use the bottom dialog theme, and shows centered custom toasts. The
 * showConfirmDialog overloads all lead to the seven-argument form, filling in empty button texts,
 * a visible cancel button and, when not given, a cancel-on-outside-touch setting. The dialog is
 * returned without being shown. Each button dismisses it, then calls the DialogCallback if one was
 * given.
 */
package com.garsazo.lib.upgrade.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsazo.lib.upgrade.UpgradeResources.IdResources;
import com.garsazo.lib.upgrade.UpgradeResources.LayoutResources;
import com.garsazo.lib.upgrade.UpgradeResources.StyleResources;

public class DialogUtils {

    public static Dialog showConfirmDialog(final Activity context, final String tip, final DialogCallback callback) {
        // Example: (a, "Retry?", cb) becomes (a, "Retry?", "", true, cb) and then (a, "Retry?",
        // "", "", true, true, cb). The result keeps the layout's button labels, shows the cancel
        // button and can be cancelled by a touch outside.
        return showConfirmDialog(context, tip, "", true, callback);
    }

    public static Dialog showConfirmDialog(final Activity context,
                                           final String tip,
                                           final String confirmText,
                                           final DialogCallback callback) {
        return showConfirmDialog(context, tip, confirmText, true, callback);

    }

    public static Dialog showConfirmDialog(final Activity context,
                                           final String tip,
                                           final String confirmText,
                                           final boolean isCancelable,
                                           final DialogCallback callback) {
        // This overload always passes showCancel as true; isCancelable only reaches the
        // cancel-on-outside-touch setting.
        return showConfirmDialog(context, tip, confirmText, "", true, isCancelable, callback);
    }

    /**
     * Builds a confirm dialog; the caller shows it.
     */
    public static Dialog showConfirmDialog(final Activity context,
                                           final String tip,
                                           final String confirmText,
                                           final String cancel,
                                           final boolean showCancel,
                                           final boolean isCancelable,
                                           final DialogCallback callback) {
        final Dialog dialog = new Dialog(context, StyleResources.dialog_bottom);


        View content = LayoutInflater.from(context).inflate(
                LayoutResources.dialog_common, null);


        dialog.setContentView(content);
        // The order of these two calls matters. Dialog.setCanceledOnTouchOutside(true) also makes
        // the dialog cancelable again, so when isCancelable is true the back key cancels as well.
        // Only false blocks both. Cancelling this way never calls the DialogCallback, since only
        // the buttons call it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(isCancelable);

        TextView tipTV = (TextView) content.findViewById(IdResources.tvTip);
        Button cancelBtn = (Button) content.findViewById(IdResources.btnCancel);
        Button confirmBtn = (Button) content.findViewById(IdResources.btnConfirm);

        // An empty tip or label keeps the text set in the layout.
        if (!StringUtils.isEmpty(tip)) {
            tipTV.setText(tip);
        }

        if (!StringUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        if (!StringUtils.isEmpty(cancel)) {
            cancelBtn.setText(cancel);
        }

        if (showCancel) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            cancelBtn.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is already closing even
                // if the callback throws or opens another dialog.
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        return dialog;
    }


    //show normal toast
    public static void showToast(Context context, String tip) {
        // Inflated with no parent and set as the Toast's custom view. The toast is short and
        // centered with zero offset.
        View contentView = LayoutInflater.from(context).inflate(LayoutResources.toast_item, null);
        TextView textView = (TextView) contentView.findViewById(IdResources.toast_text);
        textView.setText(tip);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();

    }
}
