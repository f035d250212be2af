/*
 * A guest login makes the Firebase token reach the server's player record, which happens
 * asynchronously and is therefore idled for. The test then turns push off through the bridge and
 * reads it back as false. After logout the read answers 3002, so the setting is only readable for
 * a logged-in player.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class PushTest extends StartedSdkTestBase {

    @Test
    public void loginRegistersTheTokenAndThePlayerSettingIsKept() throws Exception {
        String pid = guestLogin();
        idleUntil(() -> server.player(pid).get("pushToken") != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.player(pid).get("pushToken"));

        assertEquals(200, bridge("Zinny://Push.enablePush", "enable", false).result().getCode());
        assertEquals(false, bridge("Zinny://Push.isEnablePush").get("enable"));

        call(cb -> IdpLoginHelper.logout(activity, cb));
        assertEquals(3002, bridge("Zinny://Push.isEnablePush").result().getCode());
    }
}
