/*
 * Decides, at start and on refresh, whether the app may keep running. check applies two gates in
 * order: update status first, then maintenance, reading both through InfodeskHelper and
 * FeatureManager. setInfodesk stores the infodesk in a package-visible static field.
 */
package com.teltarix.infodesk;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.core.FeatureManager;
import com.teltarix.util.AppUtil;

/**
 * Server-driven gates. Success lets the app go on; 9900 makes CoreManager end the app. The
 * getters read CoreManager.infodesk, which onInfodesk has set to the checked infodesk.
 */
public class InfodeskChecker {
    static InfodeskData infodesk;

    public static void setInfodesk(InfodeskData infodesk) {
        InfodeskChecker.infodesk = infodesk;
    }

    /**
     * appVerStatus updateRequired opens the market page, then gives 9900. The maintenance feature
     * gives 9900 unless the device is on the whitelist.
     */
    public static KGResult<Void> check(Activity activity, InfodeskData infodesk) {
        // The update gate comes first, so a required update wins over maintenance and the market
        // page opens even during maintenance.
        if (InfodeskHelper.getAppUpdateStatus() == InfodeskHelper.InfodeskAppUpdateStatus.UPDATE_REQUIRED) {
            AppUtil.openUrl(activity, InfodeskHelper.getMarketUrl());
            return KGResult.ofCodeAndDesc(9900, "App update required");
        }

        // While maintenance is on, a whitelisted device passes; while it is off, the whitelist is
        // not consulted.
        if (FeatureManager.isFeatureSupported(FeatureManager.Feature.maintenance) && !InfodeskHelper.isWhitelist()) {
            return KGResult.ofCodeAndDesc(9900, "Under maintenance");
        }

        return KGResult.success();
    }

    /**
     * A refresh applies the same gates to a running app.
     */
    public static KGResult<Void> checkOnReload(Activity activity, InfodeskData infodesk) {
        return check(activity, infodesk);
    }
}
