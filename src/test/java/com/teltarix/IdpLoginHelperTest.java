/*
 * Exercises messenger login and logout through IdpLoginHelper, and the Session bridges that run on
 * the logged-in session, against the server after start. login() wraps the base class's
 * messengerLogin and demands 200. Each test logs in first where it needs a session, because
 * Session bridges answer 3002 before any login. The last test drops the server-side session and
 * checks that the SDK logs in again with a new access token.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.teltarix.standin.StandInServer;
import com.teltarix.util.json.JSONObject;

import org.junit.Test;

import java.util.Map;

/** Messenger login and logout as a game calls them, and what runs on the logged-in session. */
public class IdpLoginHelperTest extends StartedSdkTestBase {

    private void login() throws Exception {
        assertEquals(200, answer(messengerLogin()).getCode());
    }

    @Test
    public void messengerLoginThenLogout() throws Exception {
        // Before any login, null arguments give 4000 and a logout gives 3002.
        assertEquals(4000, call(cb -> IdpLoginHelper.login(null, null, cb)).getCode());
        assertEquals(3002, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());

        login();
        assertTrue(KGSession.isLoggedIn());
        assertTrue(Session.getCurrentSession().isOpened());
        KGIdpProfile profile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();
        assertEquals(KGIdpProfile.KGIdpCode.Kakao, profile.getIdpCode());
        assertEquals(String.valueOf(UserManagement.USER_ID), profile.getValue("userId"));
        assertFalse(KGSession.getAccessToken().isEmpty());
        // A second login while already logged in must still answer 200.
        login(); // already logged in

        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        assertFalse(KGSession.isLoggedIn());
        assertFalse(Session.getCurrentSession().isOpened());
        // After logout the access token reads as an empty string, not null.
        assertEquals("", KGSession.getAccessToken());
        assertNull(KGIdpProfile.getCurrentProfile());
    }

    @Test
    public void sessionBridgesAnswerForTheLoggedInPlayer() throws Exception {
        String getLocal = "player://v3/player/getLocal";
        assertEquals(3002, answer(bridge("Zinny://Session.request", "uri", getLocal)).getCode());

        login();
        KGResult<?> result = answer(bridge("Zinny://Session.request", "uri", getLocal));
        assertEquals(200, result.getCode());
        String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        assertEquals(playerId, ((Map<?, ?>) ((Map<?, ?>) result.getContent()).get("response")).get("playerId"));
        // An empty uri gives 4000, even on a logged-in session.
        assertEquals(4000, answer(bridge("Zinny://Session.request", "uri", "")).getCode());
        // An engine may give the timeout as an int.
        assertEquals(200, answer(bridge("Zinny://Session.request", "uri", getLocal, "timeout", 5000)).getCode());

        JSONObject message = new JSONObject();
        message.put("text", "hello");
        // Pushes the message from another thread after 300 ms, so it arrives while
        // getOnlineNotificationMessage is already waiting. An interrupted sleep ends the thread
        // without pushing.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            server.push(playerId, message);
        }).start();
        KGResult<?> online = answer(bridge("Zinny://Session.getOnlineNotificationMessage"));
        assertEquals("hello", ((Map<?, ?>) ((Map<?, ?>) online.getContent()).get("message")).get("text"));
    }

    @Test
    public void aDroppedSessionLogsInAgain() throws Exception {
        login();
        String zat = KGSession.getAccessToken();
        // The server must report 1 when it drops the current player's session.
        assertEquals(1, server.drop(KGLocalPlayer.getCurrentPlayer().getPlayerId()));

        // Waits for the access token to change, which marks the SDK's new login after the drop.
        idleUntil(() -> !zat.equals(KGSession.getAccessToken()));
        assertTrue(KGSession.isLoggedIn());
        assertNotEquals(zat, KGSession.getAccessToken());
        // A server that closes the session on a request: three resends, then the closed socket's 2004.
        server.closeOn.add("game://v1/closes");
        assertEquals(2004, answer(bridge("Zinny://Session.request", "uri", "game://v1/closes")).getCode());
    }
}
