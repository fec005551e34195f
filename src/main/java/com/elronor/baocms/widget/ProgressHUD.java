/*
 * Shows a modal loading dialog built in code and holds it in a single static field. Each new show
 * first closes the previous dialog, and dismiss can be called from anywhere without a reference to
 * it.
 */
package com.elronor.baocms.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elronor.baocms.R;

/**
 * 加载框，同一时间只显示一个
 */
public class ProgressHUD {

    private static Dialog dialog;

    public static void showLoadingMessage(Context context, String message, boolean cancelable) {
        // The old dialog is closed before the finishing check, so a call made for a finishing
        // activity still clears any dialog already up.
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        TextView messageTv = new TextView(context);
        messageTv.setText(message);
        layout.addView(messageTv);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    // The call can throw IllegalArgumentException when the dialog's window is no
                    // longer attached.
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所在界面已关闭
                }
            }
            // The field is reset even when dismiss throws, so the next show starts fresh.
            dialog = null;
        }
    }
}
