/*
 * Builds themed AlertDialog builders and posts their show call to the UI thread; showMessage
 * combines both into a dialog with one OK button.
 */
package com.teltarix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.teltarix.R;
import com.teltarix.core.UiThreadManager;

/**
 * Callers are worker threads: a dialog is built there and shown on the UI thread.
 */
public class DialogHelper {
    public static AlertDialog.Builder createBuilder(Activity activity) {
        // Wrapping the activity applies the AppCompat dialog theme whatever theme the activity
        // itself uses.
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Dialog));
    }

    public static void showDialog(final AlertDialog.Builder builder) {
        // show runs later on the UI thread, so the builder must not be changed after it is passed
        // here.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    public static void showMessage(Activity activity, String message, boolean cancelable) {
        showMessage(activity, message, cancelable, null);
    }

    public static void showMessage(Activity activity, String message, boolean cancelable,
                                   DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = createBuilder(activity);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // A null listener leaves the dialog with no dismiss handling.
        builder.setOnDismissListener(listener);
        // OK only dismisses; a listener set above still runs, since dismissing fires it.
        builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogOkListener());
        showDialog(builder);
    }
}
