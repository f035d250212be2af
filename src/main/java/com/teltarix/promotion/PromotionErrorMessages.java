/*
 * Gives the alert text for a result code by building a result for that code and reading its
 * "message" entry.
 */
package com.teltarix.promotion;

import android.app.Activity;

import com.teltarix.KGResult;

public class PromotionErrorMessages {

    /**
     * The alert text for a failed apply: the common error message of the code.
     */
    public static String getErrorMessage(Activity activity, int code) {
        return (String) KGResult.ofCode(code).get("message");
    }
}
