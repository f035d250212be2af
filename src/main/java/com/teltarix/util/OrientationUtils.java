/*
 * Tells whether an Activity's current resource configuration is portrait; any other orientation,
 * including undefined, gives false.
 */
package com.teltarix.util;

import android.app.Activity;
import android.content.res.Configuration;

public final class OrientationUtils {
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
