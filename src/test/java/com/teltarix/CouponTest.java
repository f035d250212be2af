/*
 * Drives the coupon popup as an engine would, after a guest login, and checks each answer. A new
 * code gives 200, the same code a second time gives 409, and cancelling gives 9001.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

public class CouponTest extends StartedSdkTestBase {

    /** Opens the coupon popup from the engine and enters the code, or cancels it when the code is null. */
    private static int redeem(String code) throws Exception {
        Bridge engine = bridge("Zinny://Coupon.showCouponPopup");
        // Picks out the coupon popup by its EditText view, which is where the code is typed.
        AlertDialog popup = (AlertDialog) dialog(d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof EditText);
        if (code == null) {
            popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(popup).getView()).setText(code);
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return engine.result().getCode();
    }

    @Test
    public void aCodeIsRedeemedOnceAndCancelGives9001() throws Exception {
        guestLogin();
        assertEquals(200, redeem("SPRING24"));
        // Redeeming the same code a second time is refused with 409.
        assertEquals(409, redeem("SPRING24"));
        assertEquals(9001, redeem(null));
    }
}
