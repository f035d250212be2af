/*
 * Calls the requestIngameStatus bridge action twice. As a guest it answers 7202. After a messenger
 * login it answers 200 with an inGameStatus map whose with_game.showNewBadge and
 * enablePlusFriendPage are both true.
 */
package com.teltarix.kakao;

import static org.junit.Assert.assertEquals;

import com.teltarix.KGResult;
import com.teltarix.SdkTestBase;

import org.junit.Test;

import java.util.Map;

/** The In-Reach bridge actions, which answer only a player the messenger has given a profile. */
public class InReachGameServiceTest extends SdkTestBase {

    @Test
    public void statusAnswersAMessengerPlayerAndNotAGuest() throws Exception {
        start();
        guestLogin();
        assertEquals(7202, answer(bridge("Zinny://KakaoInReachGameService.requestIngameStatus")).getCode());
        logout();

        assertEquals(200, answer(messengerLogin()).getCode());
        KGResult<?> result = answer(bridge("Zinny://KakaoInReachGameService.requestIngameStatus"));
        // The status sits two maps deep: content, then "inGameStatus", then "with_game" for the
        // badge flag.
        Map<?, ?> status = (Map<?, ?>) ((Map<?, ?>) result.getContent()).get("inGameStatus");
        assertEquals(true, ((Map<?, ?>) status.get("with_game")).get("showNewBadge"));
        assertEquals(true, status.get("enablePlusFriendPage"));
    }
}
