/*
 * Start-up content check that returns success for every activity; check never reads the static
 * serverType field.
 */
package com.teltarix.permission;

import android.app.Activity;

import com.teltarix.KGResult;

/**
 * Start-up content check after the infodesk check; 9900 would end the app. The code names nothing
 * to check, so it passes.
 */
public class ContentChecker {
    public static String serverType;

    public static KGResult<Void> check(Activity activity) {
        return KGResult.success();
    }
}
