/*
 * Reports whether the Firebase classes needed for push can be loaded, returning false instead of
 * throwing when either is missing.
 */
package com.teltarix.push;

import android.app.Activity;

import com.teltarix.KGLogger;

/**
 * Checked before Firebase is initialized at start; false fails start with 3000. Notifications
 * turned off do not fail it.
 */
public class PushChecker {
    public static boolean check(Activity activity) {
        try {
            // Both classes must load; the first missing one stops the check, and loading also runs
            // their static initializers.
            Class.forName("com.google.firebase.FirebaseApp");
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            return true;
        } catch (ClassNotFoundException e) {
            KGLogger.error("PushChecker", "Firebase is missing: " + e);
            return false;
        }
    }
}
