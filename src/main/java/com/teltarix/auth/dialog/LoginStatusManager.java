/*
 * Shows modal notices about the player's account status and blocks the calling thread until the
 * user presses a button. Each method builds a non-cancelable AlertDialog whose button handlers
 * store a result in a ResultWaiter and release it. The method then waits on that waiter and
 * returns the stored result. Android runs dialog click handlers on the main thread, so calling
 * these methods from that thread would block the very clicks that release the wait.
 */
package com.teltarix.auth.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.auth.LoginData;
import com.teltarix.permission.DialogHelper;
import com.teltarix.util.ResourceHelper;
import com.teltarix.util.ResultWaiter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginStatusManager {

    /**
     * Returns code 4000 when loginData is null. Any exception, including a missing numeric field,
     * is logged and returned as code 4001.
     */
    public static KGResult<Void> showPunishment(final Activity activity, LoginData loginData) {
        KGLogger.debug("LoginStatusManager", "showPushishment: " + loginData);
        try {
            if (loginData == null) {
                return KGResult.ofCodeAndDesc(4000, "login data is null");
            }

            String restrReason = (String) loginData.getValue("restrReason");
            String restrMessage = (String) loginData.getValue("restrMessage");
            // If restrEndTime or restrDay is absent, unboxing throws, and the method ends in the
            // 4001 branch.
            long restrEndTime = ((Number) loginData.getValue("restrEndTime")).longValue();
            int restrDay = ((Number) loginData.getValue("restrDay")).intValue();

            if (restrMessage == null) {
                restrMessage = "";
            }

            String message = null;

            // A restrDay of 0 or more uses the message with an end date. Only negative values
            // choose the permanent message, which has no end time.
            if (restrDay >= 0) { // 기간이 정해진 경우
                String format = ResourceHelper.getString(activity, R.string.zinny_sdk_player_punishment_date_format);
                // The pattern comes from string resources, and restrEndTime is read as
                // milliseconds since the epoch, which is what Date expects.
                SimpleDateFormat dateFormater = new SimpleDateFormat(format);
                String endTime = dateFormater.format(new Date(restrEndTime));
                message = ResourceHelper.getString(activity, R.string.zinny_sdk_player_punishment, new Object[]{restrReason, endTime, restrMessage});
            } else {
                message = ResourceHelper.getString(activity, R.string.zinny_sdk_player_punishment_forever, new Object[]{restrReason, restrMessage});
            }

            final ResultWaiter waiter = ResultWaiter.create();

            AlertDialog.Builder builder = DialogHelper.createBuilder(activity);

            // The player id is shown in parentheses before the restriction message.
            builder.setMessage("(" + loginData.getPlayerId() + ") " + message);
            builder.setPositiveButton(ResourceHelper.getString(activity, R.string.zinny_sdk_common_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    KGResult<Void> result = KGResult.success();

                    waiter.setResult(result);
                    waiter.release();
                }
            });
            // Because the dialog cannot be cancelled, the only way to release the waiter is the OK
            // button. Without it, await would not return.
            builder.setCancelable(false);

            DialogHelper.showDialog(builder);

            waiter.await(-1L);

            // The waiter's result is returned through a raw cast to the declared type.
            return (KGResult) waiter.result;
        } catch (Exception e) {
            KGLogger.error("LoginStatusManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Asks whether to restore the player's unregistered account. Restore returns success,
     * declining returns code 463, and the null and exception cases use the same codes as
     * showPunishment.
     */
    public static KGResult<Void> showUnregister(final Activity activity, LoginData loginData) {
        KGLogger.debug("LoginStatusManager", "showUnregister: " + loginData);
        try {
            if (loginData == null) {
                return KGResult.ofCodeAndDesc(4000, "login data is null");
            }

            String message = ResourceHelper.getString(activity, R.string.zinny_sdk_player_unregister);

            final ResultWaiter waiter = ResultWaiter.create();

            AlertDialog.Builder builder = DialogHelper.createBuilder(activity);

            builder.setMessage(message);
            builder.setPositiveButton(ResourceHelper.getString(activity, R.string.zinny_sdk_player_unregister_restore), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    KGResult<Void> result = KGResult.success();

                    waiter.setResult(result);
                    waiter.release();
                }
            });
            builder.setNegativeButton(ResourceHelper.getString(activity, R.string.zinny_sdk_player_unregister_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    KGResult<Void> result = KGResult.ofCode(463);

                    waiter.setResult(result);
                    waiter.release();
                }
            });
            builder.setCancelable(false);

            DialogHelper.showDialog(builder);

            waiter.await(-1L);

            return (KGResult) waiter.result;
        } catch (Exception e) {
            KGLogger.error("LoginStatusManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
