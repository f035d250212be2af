/*
 * Parses infodesk JSON, sets it as the CoreManager singleton's current infodesk, and returns the
 * code InfodeskChecker.check gives with a null first argument. A recommended update passes with
 * 200. A required update or maintenance gives 9900, unless isWhitelist is true. The @After clears
 * the singleton's infodesk so later tests in the same JVM do not see it.
 */
package com.teltarix.infodesk;

import static org.junit.Assert.assertEquals;

import com.teltarix.core.CoreManager;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import org.junit.After;
import org.junit.Test;

public class InfodeskCheckerTest {

    private static int checkCode(String json) throws Exception {
        InfodeskData infodesk = new InfodeskData((JSONObject) JsonUtils.parse(json));
        CoreManager.getInstance().infodesk = infodesk;
        return InfodeskChecker.check(null, infodesk).getCode();
    }

    @After
    public void clearInfodesk() {
        CoreManager.getInstance().infodesk = null;
    }

    @Test
    public void updateRequiredAndMaintenanceStopTheApp() throws Exception {
        assertEquals(200, checkCode("{\"appVerStatus\":\"updateRecommended\",\"supportedFeatures\":[\"push\",\"notice\"]}"));
        // The key and value are capitalized here, and the check still answers 9900 for this
        // spelling.
        assertEquals(9900, checkCode("{\"AppVerStatus\":\"UpdateRequired\"}"));
        assertEquals(9900, checkCode("{\"supportedFeatures\":[\"maintenance\"]}"));
        assertEquals(200, checkCode("{\"supportedFeatures\":[\"maintenance\"],\"isWhitelist\":true}"));
    }
}
