/*
 * Opens support pages through bridge URIs. Each test checks which URL the page's WebView loads,
 * what the call answers when the page is closed with back or follows a game link, and the error
 * code given when the infodesk lacks a URL or feature. Infodesk edits only take effect after
 * start() reads it again. page, backFrom and viewed read the shown dialog's WebView or the next
 * started activity's intent.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.teltarix.core.CoreManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** The Zinny://Support.* pages as a game engine opens them, against the stand-in's infodesk. */
public class SupportTest extends StartedSdkTestBase {

    private static String page(Dialog dialog) {
        return shadowOf(webView(dialog)).getLastLoadedUrl();
    }

    /**
     * Asserts 200 first, so an error answer fails as a code mismatch rather than as a failed cast.
     */
    private static Object deepLinkUrl(KGResult<?> result) {
        assertEquals(200, result.getCode());
        return ((Map<?, ?>) result.getContent()).get("deepLinkUrl");
    }

    /** Checks the page the call opens, goes back, and returns the call's deepLinkUrl. */
    private static Object backFrom(Future<KGResult<?>> call, Object url) throws Exception {
        Dialog dialog = shownDialog(call);
        assertEquals(url, page(dialog));
        // Back closes the page, which ends the call; in these tests that always answers an empty
        // deepLinkUrl.
        dialog.onBackPressed();
        return deepLinkUrl(answer(call));
    }

    /** The URL of the next activity started, which must be a view of it. */
    private static String viewed() {
        // getNextStartedActivity consumes the intent, so each call reads the next one. With none
        // started it returns null and getAction throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void csPageAnswersEmptyOnBackAnd4000WithoutItsUrl() throws Exception {
        assertEquals("", backFrom(bridge("Zinny://Support.showCSView"), server.infodesk.get("customerServiceUrl")));

        server.infodesk.put("customerServiceUrl", "");
        // With an empty customer-service URL the page answers 4000; the gacha page below answers
        // 5001 in the same case.
        start();
        assertEquals(4000, answer(bridge("Zinny://Support.showCSView")).getCode());
    }

    @Test
    public void noticeDetailAnswersTheGameLinkItFollowsAnd5001WithoutTheFeature() throws Exception {
        Future<KGResult<?>> call = bridge("Zinny://Support.showNoticeView", "noticeKey", "n1");
        Dialog dialog = shownDialog(call);
        assertEquals(server.infodesk.get("noticeUrl") + "/detail/n1", page(dialog));
        WebView view = webView(dialog);
        // A URL under noticeUrl stays inside the WebView (false). A link with the game's own
        // scheme, "teltarix" plus the game id, is taken over (true) and ends the call with that
        // link.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.infodesk.get("noticeUrl") + "/2"));
        String gameLink = "teltarix" + CoreManager.getInstance().config.getGameId() + "://x";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, gameLink));
        assertEquals(gameLink, deepLinkUrl(answer(call)));

        ((List<?>) server.infodesk.get("supportedFeatures")).remove("notice");
        start();
        assertEquals(5001, answer(bridge("Zinny://Support.showNoticeView")).getCode());
    }

    @Test
    public void dailyNoticeOpensOnceADayForAKey() throws Exception {
        assertEquals("", backFrom(bridge("Zinny://Support.showNoticeViewForOneDay", "noticeKey", "d1"), server.infodesk.get("noticeUrl") + "/detail/d1"));
        // The dialog from the first call; the second call for the same key today answers empty and
        // leaves this the latest dialog, so nothing new was shown.
        Dialog first = ShadowDialog.getLatestDialog();

        assertEquals("", deepLinkUrl(answer(bridge("Zinny://Support.showNoticeViewForOneDay", "noticeKey", "d1"))));
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eventPageNeedsALoginAndTheCommunityPageAMessengerLogin() throws Exception {
        // With no login both pages answer 3002. After a guest login the event page opens with
        // eventKey as a query, while the community page still answers 5001.
        assertEquals(3002, answer(bridge("Zinny://Support.showEventWinningResultView", "eventKey", "e1")).getCode());
        assertEquals(3002, answer(bridge("Zinny://Support.showCommunityView")).getCode());

        guestLogin();
        assertEquals("", backFrom(bridge("Zinny://Support.showEventWinningResultView", "eventKey", "e1"), server.infodesk.get("eventWinnerUrl") + "?eventKey=e1"));
        assertEquals(5001, answer(bridge("Zinny://Support.showCommunityView")).getCode());
    }

    @Test
    public void inAppWebViewRejectsAnEmptyUrlAndOpensAStoreLinkOutside() throws Exception {
        CompletableFuture<KGResult<String>> empty = new CompletableFuture<>();
        // Calls InAppSupport directly; an empty URL answers 4000.
        InAppSupport.showInAppWebView(activity, "", empty::complete);
        assertEquals(4000, answer(empty).getCode());

        String store = "market://details?id=com.teltarix.example";
        // A market: link answers 200 and opens outside the app through a view intent, with no
        // dialog shown.
        assertEquals(200, answer(bridge("Zinny://Support.showInAppWebView", "url", store)).getCode());
        assertEquals(store, viewed());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void externalBrowserOpensOnTheAlertsPositiveButtonOrAtOnceWithoutConfirm() throws Exception {
        String uri = (String) server.infodesk.get("supportUrl");
        // The call answers 200 before the alert is confirmed, and the browser only opens once the
        // positive button is pressed. With confirm "n" it opens at once and no new alert appears.
        assertEquals(200, answer(bridge("Zinny://Support.openExternalBrowser", "uri", uri)).getCode());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !alert.isShowing());
        assertEquals(uri, viewed());

        assertEquals(200, answer(bridge("Zinny://Support.openExternalBrowser", "uri", uri, "confirm", "n")).getCode());
        assertEquals(uri, viewed());
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gachaOddsPageLoadsItsUrlAnd5001WithoutIt() throws Exception {
        assertEquals("", backFrom(bridge("Zinny://Support.showGachaOddsView"), server.infodesk.get("gachaOddsUrl")));

        server.infodesk.put("gachaOddsUrl", "");
        start();
        assertEquals(5001, answer(bridge("Zinny://Support.showGachaOddsView")).getCode());
    }
}
