/*
 * Drives the promotion popups the way a game engine does, with promotions served by the test
 * server. Each test first opens a starting or ending popup through a bridge URI. It then taps
 * views in the shown dialogs and reads two things: the deepLinkUrl the bridge call answers with,
 * and the server's record of used promotions. A tap must come after its bridge call, because tap
 * idles the main looper until a showing dialog holds the view.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Starting and ending popups and URL promotions, as a game calls them. */
public class PromotionTest extends StartedSdkTestBase {

    /**
     * Every promotion built here carries this action link, so a call that applies a tapped
     * promotion answers with exactly this value.
     */
    private static final String GAME_LINK = "teltarix100001://reward";
    private static final String STARTING = "Zinny://Promotion.showStartingPromotionPopups";
    private static final String ENDING = "Zinny://Promotion.showEndingPromotionPopup";

    /**
     * All three image URLs point at a bundled drawable, so images load without the network. The
     * tests show how applyType counts: a "SHOW" promotion is marked used once it has been shown,
     * while a "CLICK" one is marked used only when its image is tapped.
     */
    private static Map<String, Object> promotion(long seq, String applyType) throws Exception {
        String image = "drawable://" + R.drawable.popup_promotion_btn_checked;
        Map<String, Object> promotion = new LinkedHashMap<>();
        promotion.put("seq", seq);
        promotion.put("applyType", applyType);
        promotion.put("portImageUrl", image);
        promotion.put("landImageUrl", image);
        promotion.put("imageUrl", image);
        promotion.put("actionLink", GAME_LINK);
        return promotion;
    }

    /** Idles until a popup holding the view shows; taps the view once it can be tapped (an image once loaded). */
    private static void tap(int id) throws Exception {
        // Looks the view up in the first showing dialog that holds it. The view exists before it
        // can be tapped, so the click listener is then awaited separately.
        View view = dialog(d -> d.findViewById(id) != null).findViewById(id);
        idleUntil(view::hasOnClickListeners);
        view.performClick();
    }

    /**
     * Counts every starting popup shown so far, dismissed ones included, because ShadowDialog
     * keeps all shown dialogs. The close button identifies a starting popup.
     */
    private static long startingPopupsShown() throws Exception {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.zinny_sdk_promotion_start_popup_close) != null).count();
    }

    @Test
    public void startingPopupsShowInTurnUntilALinkIsTapped() throws Exception {
        String pid = guestLogin();
        server.promotions.add(promotion(1, "SHOW"));
        server.promotions.add(promotion(2, "CLICK"));

        // Two popups queue up: closing the first shows the second, and closing the second ends the
        // call with an empty deepLinkUrl.
        Bridge engine = bridge(STARTING);
        tap(R.id.zinny_sdk_promotion_start_popup_close);
        tap(R.id.zinny_sdk_promotion_start_popup_close);
        assertEquals("", engine.get("deepLinkUrl"));
        // The server records the use after the popup has shown, so the test idles until it does.
        // Promotion 1 (SHOW) counts as used; promotion 2 (CLICK) was only closed, so it does not.
        idleUntil(() -> server.hasUsed(pid, "promotion", 1));
        assertTrue(server.hasUsed(pid, "promotion", 1));
        assertFalse(server.hasUsed(pid, "promotion", 2));

        // The first checked for today, then the second's image tapped: its game link, applied.
        engine = bridge(STARTING);
        tap(R.id.zinny_sdk_promotion_start_popup_check);
        tap(R.id.zinny_sdk_promotion_start_popup_image);
        assertEquals(GAME_LINK, engine.get("deepLinkUrl"));
        assertTrue(server.hasUsed(pid, "promotion", 2));

        // The checked one is skipped for the rest of the day.
        engine = bridge(STARTING);
        tap(R.id.zinny_sdk_promotion_start_popup_close);
        assertEquals("", engine.get("deepLinkUrl"));
        // Five popups in all: 2 in the first round, 2 in the second, and 1 in the third, where the
        // promotion checked for today is skipped.
        assertEquals(5, startingPopupsShown());
    }

    @Test
    public void promotionsOffGive5001() throws Exception {
        ((List<?>) server.infodesk.get("supportedFeatures")).remove("promotion");
        // Pausing and resuming makes the SDK read the infodesk again, now without the "promotion"
        // feature, so the bridge call answers 5001.
        call(cb -> KGSession.pause(activity, cb));
        call(cb -> KGSession.resume(activity, cb)); // reloads the infodesk

        assertEquals(5001, bridge(STARTING).result().getCode());
    }

    @Test
    public void endingPopupCancelsOrRoutesTheTappedLink() throws Exception {
        String pid = guestLogin();
        server.endingPromotion = promotion(9, "CLICK");

        Bridge engine = bridge(ENDING);
        // Cancelling the ending popup answers an empty link, and tapping its image answers the
        // game link and marks promotion 9 used.
        tap(R.id.zinny_sdk_promotion_ending_popup_cancel);
        assertEquals("", engine.get("deepLinkUrl"));

        engine = bridge(ENDING);
        tap(R.id.zinny_sdk_promotion_ending_popup_image);
        assertEquals(GAME_LINK, engine.get("deepLinkUrl"));
        assertTrue(server.hasUsed(pid, "promotion", 9));
    }

    @Test
    public void launchReferrerShowsItsMessageOnce() throws Exception {
        // The launch intent carries the referrer and is set before login, so the login path sees
        // it.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("teltarix100001://urlpromotion?referrer=spring")));
        String achieved = activity.getString(R.string.zinny_sdk_promotion_url_achieved);

        String pid = guestLogin();
        // Waits for the alert whose message is the "achieved" string, then dismisses it.
        dialog(d -> achieved.equals(shadowOf((AlertDialog) d).getMessage())).dismiss();
        call(cb -> KGSession.pause(activity, cb));
        call(cb -> KGSession.resume(activity, cb)); // checks again

        assertTrue(server.hasUsed(pid, "referrer", "spring"));
        // Exactly one such alert over the whole test, so the check on resume did not show the
        // message again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && achieved.equals(shadowOf((AlertDialog) d).getMessage())).count());
    }
}
