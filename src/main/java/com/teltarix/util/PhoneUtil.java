/*
 * Reads SIM and network operator facts from the TelephonyManager. The values come straight from
 * the system.
 */
package com.teltarix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneUtil {
    /**
     * ISO country code of the SIM provider, e.g. "kr".
     */
    public static String getUsimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can be empty when no SIM is present.
        return tm.getSimCountryIso();
    }

    /**
     * Name of the current network operator.
     */
    public static String getTelecom(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can be empty, for example when the device is not registered on a network.
        return tm.getNetworkOperatorName();
    }
}
