/*
 * Shows and dismisses one app-wide waiting dialog held in a static field. showDialog creates and
 * shows it only when none is held, and hideDialog dismisses it and drops the reference, so the
 * next showDialog builds a new one.
 */
package com.galvatix.pp.views;

import android.app.Activity;
import android.widget.TextView;

import com.galvatix.pp.R;

public class WaitDialog {
    public static CustomDialog dialog = null;

    /**
     * show waiting dialog
     * 
     * @param activity
     * @param message
     * @param cancle
     */
    public static void showDialog(Activity activity, String message,
            Boolean cancle) {

        if (activity == null || activity.isFinishing())
            return;
        // While a dialog is held, later calls do nothing, so a new message is not applied.
        if (dialog == null) {
            dialog = new CustomDialog(activity, R.layout.common_dialog, R.style.Theme_dialog);
            dialog.setCancelable(Boolean.TRUE.equals(cancle));
            TextView mes = (TextView) dialog.findViewById(R.id.message);
            // A null or empty message shows the R.string.deleting text.
            if (message == null || message.equals("")) {
                mes.setText(activity.getResources().getString(
                        R.string.deleting)); // default
            } else {
                mes.setText(message);
            }
            dialog.show();
        }

    }

    /**
     * hide waiting dialog
     * 
     * @param activity
     */
    public static void hideDialog(Activity activity) {
        if (dialog != null) {
            if (activity != null && !activity.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.hide();
                }
            }
            // Cleared even when the activity is finishing and nothing was dismissed.
            dialog = null;
        }
    }
}
