/*
 * applyNewConfig takes a Base64-encoded JSON config together with a version string. The first
 * apply of a version returns true and overrides only the keys it gives, here serverType, while
 * appId keeps the file's value. Applying the same version again returns false. resetConfig drops
 * the override, so loadConfig gives the file's "live" serverType again.
 */
package com.teltarix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltarix.util.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkConfigTest {

    @Test
    public void deepLinkConfigReplacesFileKeysOncePerVersionUntilReset() {
        // Built without setup; the activity is only used as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String slc = Base64Util.encodeStringToBase64("{\"serverType\":\"qa\"}");

        assertTrue(DeepLinkConfig.applyNewConfig(activity, slc, "1"));
        assertFalse(DeepLinkConfig.applyNewConfig(activity, slc, "1"));
        ConfigurationData config = ConfigLoader.loadConfig(activity).getContent();
        assertEquals("qa", config.getServerType());
        assertEquals("sample-app", config.getAppId());

        DeepLinkConfig.resetConfig(activity);
        assertEquals("live", ConfigLoader.loadConfig(activity).getContent().getServerType());
    }
}
