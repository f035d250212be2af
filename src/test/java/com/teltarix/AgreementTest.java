/*
 * Checks that terms are asked on the infodesk's agreement page at the first messenger login and
 * again at start once a version changes. The dialog is answered by driving its WebViewClient
 * directly with the link the page would follow.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.teltarix.util.json.JSONObject;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;

/** Terms the server has no agreement to at the infodesk's versions, asked on the infodesk's agreement page. */
public class AgreementTest extends SdkTestBase {

    /** Makes the call and answers the agreement page it shows by following the link the page would follow. */
    private KGResult<Void> answering(Call call, String link) throws Exception {
        // Starts the call without blocking, so the dialog it shows can be inspected and answered.
        CompletableFuture<KGResult<Void>> result = begin(call);
        WebView page = webView(shownDialog(result));
        // The dialog must have loaded the infodesk's agreementUrl, not some other page.
        assertEquals(server.infodesk.get("agreementUrl"), shadowOf(page).getLastLoadedUrl());
        // A game: link has no web scheme, so WebDialog takes it as its result and closes, which
        // ends the call.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return answer(result);
    }

    @Test
    public void termsAreAskedAtTheFirstMessengerLoginAndAtStartWhenTheyChange() throws Exception {
        // The infodesk's current versions, against which the agreement is recorded below.
        server.infodesk.put("termsOfServiceVer", "3");
        server.infodesk.put("policyVer", "2");
        start();
        Call login = cb -> IdpLoginHelper.login(activity, null, cb);

        // Declining the policy ends the login with 9001 and leaves the session logged out.
        assertEquals(9001, answering(login, "game://agreement?termsOfService=y&policy=n").getCode());
        assertFalse(KGSession.isLoggedIn());

        // Declined, the messenger user was not signed up, so the next login asks again.
        assertEquals(200, answering(login, "game://agreement?termsOfService=y&policy=y").getCode());
        // The recorded agreement holds each answer next to the version it was given for, 3 and 2
        // here.
        String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        JSONObject agreed = server.agreementOf(playerId);
        assertEquals("y", agreed.get("termsOfService"));
        assertEquals("3", agreed.get("termsOfServiceVer"));
        assertEquals("y", agreed.get("policy"));
        assertEquals("2", agreed.get("policyVer"));

        // A start while logged in asks nothing until the terms change.
        start();
        // Raising the terms version from 3 to 4 is what makes the next start ask. The policy
        // version is unchanged, so the answer only carries termsOfService.
        server.infodesk.put("termsOfServiceVer", "4");
        assertEquals(200, answering(cb -> KGSession.start(activity, cb), "game://agreement?termsOfService=y").getCode());
        // The stored agreement moves to the new terms version.
        assertEquals("4", server.agreementOf(playerId).get("termsOfServiceVer"));
    }
}
