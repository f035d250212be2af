/*
 * Runs the messenger bridge actions against the test server after start. Most tests compare a
 * guest login, which these actions refuse with their own code, against a messenger login through
 * messengerLogin, where they answer 200. content() asserts 200, printing the result on failure,
 * and returns its map. UserManagement's static fields shape the messenger user the login sees, so
 * a test that changes one sets it back.
 */
package com.teltarix.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kakao.auth.ErrorCode;
import com.kakao.usermgmt.UserManagement;
import com.teltarix.KGResult;
import com.teltarix.StartedSdkTestBase;
import com.teltarix.standin.FriendPlayer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The messenger's bridge actions and calls as a game uses them, after a messenger login via the stand-in. */
public class MessengerTest extends StartedSdkTestBase {
    /**
     * The in-game service answers this code for a guest, who has no messenger session.
     */
    private static final int SESSION_CLOSED = ErrorCode.AUTH_ERROR_CODE.getErrorCode();


    private void login() throws Exception {
        assertEquals(200, answer(messengerLogin()).getCode());
    }

    private static Map<?, ?> content(String uri, Object... keysAndValues) throws Exception {
        KGResult<?> result = answer(bridge(uri, keysAndValues));
        assertEquals(result.toString(), 200, result.getCode());
        return (Map<?, ?>) result.getContent();
    }

    @Test
    public void startRegistersTheUrisAndTheGuildChatPaths() throws Exception {
        // Before any login the in-game service answers 3002.
        assertEquals(3002, answer(bridge("Zinny://KakaoIngameService.requestIngameStatus")).getCode());

        server.infodesk.put("serverConnectionType", "https");
        start();
        guestLogin();
        assertEquals(200, answer(bridge("Zinny://Session.request", "uri", "guildchat://v3/member/rejoin")).getCode());
    }

    @Test
    public void ingameServiceAnswersTheMessengerUser() throws Exception {
        guestLogin();
        assertEquals(SESSION_CLOSED, answer(bridge("Zinny://KakaoIngameService.requestIngameStatus")).getCode());
        logout();

        login();
        Map<?, ?> status = (Map<?, ?>) content("Zinny://KakaoIngameService.requestIngameStatus").get("ingameStatus");
        assertEquals(true, ((Map<?, ?>) status.get("with_game")).get("show_new_badge"));
        // Showing the in-game web view button answers result 1 and hiding it answers 0.
        assertEquals(1, content("Zinny://KakaoIngameService.showIngameWebViewButton").get("result"));
        assertEquals(0, content("Zinny://KakaoIngameService.hideIngameWebViewButton").get("result"));
        assertEquals(true, content("Zinny://KakaoIngameService.isEnableNewBadge").get("result"));
    }

    @Test
    public void talkPostsAnswerTheMessengerUser() throws Exception {
        guestLogin();
        // A guest's feed post answers 401.
        assertEquals(401, answer(bridge("Zinny://KakaoTalkAPI.postFeed", "feedId", "f1", "title", "t")).getCode());
        logout();

        login();
        assertEquals("f1", content("Zinny://KakaoTalkAPI.postFeed", "feedId", "f1", "title", "t").get("feedId"));
        // The badge images are a map from screen density to image URL.
        Map<String, String> images = Collections.singletonMap("hdpi", "https://127.0.0.1/b.png");
        assertEquals(200, answer(bridge("Zinny://KakaoTalkAPI.postBadge", "badgeId", "b1", "title", "t", "badgeImages", images)).getCode());
        assertEquals(200, answer(bridge("Zinny://KakaoTalkAPI.updateBadge", "badgeId", "b1", "title", "t2", "badgeImages", images)).getCode());
    }

    @Test
    public void uploadedImageGivesItsUrl() throws Exception {
        login();
        // A three-byte temp file; the answered URL ends with /feed/ followed by the file's name,
        // and an empty path answers 9999 instead.
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        String url = (String) content("Zinny://KakaoTalkAPI.uploadKageImage", "imageType", "feed", "imagePath", image.getPath()).get("imageUrl");
        assertTrue(url, url.endsWith("/feed/" + image.getName()));
        assertEquals(9999, answer(bridge("Zinny://KakaoTalkAPI.uploadKageImage", "imageType", "feed", "imagePath", "")).getCode());
    }

    @Test
    public void aFriendWhoPlaysIsRankedAndAUserWithoutTalkLogsIn() throws Exception {
        // Puts a messenger friend on leaderboard "lb" with score 50 before login, so the friend's
        // player id heads the rankings.
        String friend = FriendPlayer.play(server, UserManagement.FRIEND_IDS[0], "lb", 50L);
        login();
        List<?> rankings = (List<?>) content("Zinny://FriendLeaderboard.loadFriendRankings", "leaderboardId", "lb").get("rankings");
        assertEquals(friend, ((Map<?, ?>) rankings.get(0)).get("playerId"));
        assertTrue(KakaoManager.hasKakaoTalkProfile());
        logout();

        UserManagement.talkUser = false;
        KGResult<Void> noTalk = answer(messengerLogin());
        // Set back before the asserts, so a failed assert cannot leave talkUser off for later
        // tests in this class.
        UserManagement.talkUser = true;
        assertEquals(200, noTalk.getCode());
        assertFalse(KakaoManager.hasKakaoTalkProfile());
    }

    @Test
    public void unlinkThenNotSignedUp() throws Exception {
        login();
        // unlink runs on a new thread; a second unlink answers 3002, as the player is no longer
        // signed up.
        assertEquals(200, answer(offMain(KakaoManager::unlink)).getCode());
        assertEquals(3002, answer(offMain(KakaoManager::unlink)).getCode());
    }
}
