/*
 * Runs the client against an in-process StandInServer. One shared server is started for the class,
 * and each test points ServerClient and OpenApiService at its local ports through initialize. The
 * first test logs in over the session socket, checks that a later request sees the same player,
 * and checks that a server push reaches a SessionService listener. The second sends OpenApi posts
 * and polls until the write shows. The third drives a SessionManager directly against a server of
 * its own to get the codes for an unanswered request, a lost connection and a refused connect.
 */
package com.teltarix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.config.ConfigurationData;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.server.session.SessionService;
import com.teltarix.session.SessionManager;
import com.teltarix.standin.StandInServer;
import com.teltarix.util.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private static final String HEARTBEAT = "presence://v2/player/heartbeat"; // the stand-in never answers it
    /**
     * Shared by the first two tests; the third test starts its own server, so stopping that one
     * leaves this one running.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Both ports are given as 0 and read back with getSessionPort and getHttpPort after start,
        // so no test names a fixed port.
        server = new StandInServer(0, 0);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Activity initialize() {
        Map<String, Object> serverInfo = new JSONObject();
        serverInfo.put("sessionUrl", "ws://127.0.0.1:" + server.getSessionPort());
        serverInfo.put("openApiUrl", "http://127.0.0.1:" + server.getHttpPort());
        Map<String, Object> values = new JSONObject();
        values.put("appId", "app1");
        values.put("appSecret", "secret1");
        values.put("serverInfo", serverInfo);
        ConfigurationData config = new ConfigurationData(values);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ServerClient.initialize(activity, config);
        OpenApiService.initialize(activity, config);
        return activity;
    }

    @Test
    public void sessionRequestAnswersOnTheLoggedInSocketAndPushesReachListeners() throws Exception {
        initialize();
        // This test calls disableConnectionType and the next one enableConnectionType, each before
        // its own requests, so neither depends on which test ran first.
        ServerClient.disableConnectionType();
        ServerRequest login = new ServerRequest("auth://v3/auth/loginZinnyDevice3");
        login.putBody("idpId", "device-1");

        KGResult<Map<ServerRequest, ServerResult>> connect = ServerClient.connect(Collections.singletonList(login), null);
        assertTrue(connect.toString(), connect.isSuccess());
        // The login's own result holds the player, and getLocal must give back the same playerId,
        // which ties the later request to the session the login opened.
        Object player = connect.getContent().get(login).getContent().get("player");

        ServerResult local = ServerClient.request(new ServerRequest("player://v3/player/getLocal"));
        assertEquals(200, local.getCode());
        assertEquals(((Map<?, ?>) player).get("playerId"), local.getContent().get("playerId"));

        final BlockingQueue<Map<String, Object>> pushes = new LinkedBlockingQueue<>();
        SessionService.addListener((uri, params) -> pushes.add(params));
        Map<String, Object> message = new JSONObject();
        message.put("text", "hello");
        // poll waits up to 5 seconds because the push arrives asynchronously; a timeout yields
        // null and fails the comparison.
        server.push(null, message);
        assertEquals(message, pushes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void openApiRequestAndNoAnswerPostReachTheServer() throws Exception {
        initialize();
        ServerClient.enableConnectionType();
        OpenApiService.registerApiUrl("inhousegw://v3/player/agreement/set", "v3/agreement/set");
        OpenApiService.registerApiUrl("inhousegw://v3/player/agreement/getForConnect", "v3/agreement/getForConnect");
        ServerRequest set = new ServerRequest("inhousegw://v3/player/agreement/set");
        set.putBody("playerId", "p-http");
        set.putBody("agreement", Collections.singletonMap("push", "y"));
        ServerRequest get = new ServerRequest("inhousegw://v3/player/agreement/getForConnect");
        get.putBody("playerId", "p-http");

        // No answer is read, so this also checks that HttpService sends it on the JVM.
        ServerClient.postRequest(set);
        ServerResult result = ServerClient.request(get);
        // postRequest does not wait, so the write may land after the first read. The read is
        // repeated every 100 ms, at most 50 times (about 5 seconds), while it succeeds with an
        // empty agreement; a failed read ends the loop and the assertions below report it.
        for (int i = 0; i < 50 && result.isSuccess() && ((Map<?, ?>) result.getContent().get("agreement")).isEmpty(); i++) {
            Thread.sleep(100);
            result = ServerClient.request(get);
        }
        assertEquals(200, result.getCode());
        assertEquals("y", ((Map<?, ?>) result.getContent().get("agreement")).get("push"));
    }

    @Test
    public void unansweredAndLostRequestsGiveTheirCodes() throws Exception {
        final StandInServer lost = new StandInServer(0, 0);
        lost.start();
        SessionManager manager = new SessionManager("ws://127.0.0.1:" + lost.getSessionPort() + "/session", "test");
        manager.listener = new SessionManager.Listener() {
            public void onConnected() {}
            public void onDisconnected() {}
            public void onServerMessage(ServerResponse message) {}
        };
        List<ServerRequest> none = Collections.emptyList();
        assertTrue(manager.connect(none, null, 5000).isSuccess());

        assertEquals(2001, manager.request(new ServerRequest(HEARTBEAT), 300).getCode());

        // After 300 ms this thread stops the server while the next request is still waiting under
        // its 10000 limit, so that request ends from the lost connection, 2004, and not from
        // running out of time.
        new Thread(() -> {
            try {
                Thread.sleep(300);
                lost.stop();
            } catch (InterruptedException e) {
            }
        }).start();
        assertEquals(2004, manager.request(new ServerRequest(HEARTBEAT), 10000).getCode());

        KeyBaseResult refused = manager.connect(none, null, 5000);
        assertEquals(2002, refused.getCode());
        assertNull(refused.getContent());
    }
}
