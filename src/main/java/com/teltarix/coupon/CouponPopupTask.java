/*
 * Asks for a coupon code in a dialog on the UI thread and hands the code to CouponApi.use in a
 * background task. The result goes back through the callback. There are two exits: OK starts
 * redeem, whose onPostExecute passes on the server result. Cancel and back both end in the cancel
 * listener.
 */
package com.teltarix.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.ResultCallback;
import com.teltarix.threading.AsyncTaskHelper;

/**
 * Shows the coupon code dialog on the UI thread. OK redeems the code off the UI thread; cancel or
 * back gives 9001. The callback is called exactly once.
 */
public class CouponPopupTask implements Runnable {
    private final Activity activity;
    private final ResultCallback<Void> callback;

    public CouponPopupTask(Activity activity, ResultCallback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.zinny_sdk_coupon_title)
                .setView(input)
                .setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing spaces are trimmed; an empty code is still sent,
                        // and the server's answer decides the outcome.
                        redeem(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.zinny_sdk_coupon_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() is used, not dismiss(), so the cancel listener fires and the
                        // callback gets 9001 just as for a back press.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onResult(KGResult.<Void>ofCode(9001));
                    }
                })
                .show();
    }

    private void redeem(final String couponCode) {
        // doInBackground runs CouponApi.use off the UI thread; AsyncTask then runs onPostExecute
        // on the UI thread, so the callback is invoked there.
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Void... voids) {
                return CouponApi.use(couponCode);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                callback.onResult(result);
            }
        });
    }
}
