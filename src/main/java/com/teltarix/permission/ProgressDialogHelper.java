/*
 * Holds at most one spinner per helper, for the activity given at construction. Both methods post
 * to the UI thread, so the dialog field is only read and written there.
 */
package com.teltarix.permission;

import android.app.Activity;
import android.app.ProgressDialog;

import com.teltarix.core.UiThreadManager;

/**
 * A spinner shown while a call runs. It may be built and called on any thread: the dialog is made,
 * shown and dismissed on the UI thread, in call order.
 */
public class ProgressDialogHelper {
    private final Activity activity;
    private ProgressDialog dialog;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indeterminate and not cancelable, so the spinner stays until dismiss is called.
                dialog = ProgressDialog.show(activity, null, null, true, false);
            }
        });
    }

    public void dismiss() {
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dismiss before show, or a second dismiss, finds null and does nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
