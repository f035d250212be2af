package com.teltarix;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class PushTest extends SdkTestBase {
    @Test
    public void loginRegistersTheTokenAndThePlayerSettingIsKept() {
        String pid = login();
        idleUntil(() -> server.player(pid).get("pushToken") != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.player(pid).get("pushToken"));

        assertEquals(200, dispatch("Zinny://Push.enablePush", "enable", false).result().getCode());
        assertEquals(false, dispatch("Zinny://Push.isEnablePush").get("enable"));

        call(cb -> IdpLoginHelper.logout(activity, cb));
        assertEquals(3002, dispatch("Zinny://Push.isEnablePush").result().getCode());
    }
}
