/*
 * Answers whether a feature is enabled by reading the "supportedFeatures" array from the infodesk
 * data held by CoreManager. Each call rebuilds the supported list from that array, so the answer
 * follows whatever infodesk data is current and is false while none is loaded.
 */
package com.teltarix.core;

import com.teltarix.KGLogger;
import com.teltarix.infodesk.InfodeskData;
import com.teltarix.util.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class FeatureManager {
    public static boolean isFeatureSupported(Feature feature) {
        KGLogger.info("FeatureManager", "isSupportedFeature: " + feature);
        InfodeskData infodeskData = CoreManager.getInstance().infodesk;
        if (infodeskData == null) {
            return false;
        }

        List<Feature> supportedFeatures = new ArrayList<>();
        JSONArray supportedFeaturesArray = (JSONArray) infodeskData.get("supportedFeatures");
        KGLogger.info("FeatureManager", "supportedFeaturesArray: " + supportedFeaturesArray);
        if (supportedFeaturesArray != null) {
            for (int i = 0; i < supportedFeaturesArray.size(); i++) {
                String featureString = (String)supportedFeaturesArray.get(i);
                // Entries match enum constant names ignoring case, so "PUSH" enables push; strings
                // that name no constant are dropped, and a null or absent array leaves the list
                // empty.
                for (Feature f : Feature.values()) {
                    if (f.name().equalsIgnoreCase(featureString)) {
                        supportedFeatures.add(f);
                    }
                }
            }
        }

        boolean supportFeature = supportedFeatures.contains(feature);
        KGLogger.info("FeatureManager", "supportFeature: " + feature + " : " + supportFeature);
        return supportFeature;
    }

    public enum Feature {
        urgentNotice,
        maintenance,
        push,
        delivery,
        promotion,
        coupon,
        leaderboard,
        notice
    }
}
