/*
 * Logs the account's idp code at debug level, or null when no account is given.
 */
package com.teltarix.idp;

import android.app.Activity;

import com.teltarix.KGLogger;

/**
 * Called at start once logged in; its caller ignores the outcome, so it only logs the account.
 */
public class IdpSessionChecker {
    public static void check(Activity activity, IdpAccount account) {
        KGLogger.debug("IdpSessionChecker", "check: " + (account != null ? account.getIdpCode() : null));
    }
}
