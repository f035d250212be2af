package com.teltarix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.teltarix.IdpLoginHelper;
import com.teltarix.InAppSupport;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.StartedSdkTestBase;
import com.teltarix.util.json.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/** The web activity as Android starts it, and a game's handler for links in a page. */
public class WebPageTest extends StartedSdkTestBase {

    @Test
    public void webActivityShowsItsUrlOverATranslucentWindowAndFinishesWithTheDialogOrWithoutAUrl() throws Exception {
        String url = (String) server.infodesk.get("noticeUrl");
        // setup() takes the activity through create, start and resume, so its dialog is already
        // shown when it is read below.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertTrue(page.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertEquals(url, shadowOf(dialog.webView).getLastLoadedUrl());
        // Back on the dialog ends the activity; idleUntil waits for that, and the assert below
        // fails if it never finished.
        dialog.onBackPressed();
        idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());

        // Without a url extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WebActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void aPickedImageGoesToThePageAsOneLineOfScript() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", (String) server.infodesk.get("noticeUrl"))).setup().get();
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        File image = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 64 by 64 PNG in the cache directory stands for the picked file, and its uri is
            // passed back the way a picker returns one.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        page.onActivityResult(999, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The script is loaded some time after the result, so the test waits for a javascript: url
        // before reading it.
        idleUntil(() -> shadowOf(dialog.webView).getLastLoadedUrl().startsWith("javascript:"));
        String script = shadowOf(dialog.webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:updateImage("));
        assertFalse(script.contains("\n"));
    }

    @Test
    public void registeredHandlerGetsTheLinkOffTheMainThreadAndThePageStaysOpen() throws Exception {
        AtomicReference<Thread> handlerThread = new AtomicReference<>();
        CompletableFuture<Uri> handled = new CompletableFuture<>();
        // The handler records the thread it ran on and the uri, so the asserts below can check
        // both once the future completes.
        WebAppHandlerManager.registerHandler("game", "reward", (view, uri) -> {
            handlerThread.set(Thread.currentThread());
            handled.complete(uri);
            return KGResult.successWith("");
        });
        CompletableFuture<KGResult<String>> closed = new CompletableFuture<>();
        InAppSupport.showInAppWebView(activity, (String) server.infodesk.get("noticeUrl"), closed::complete);
        WebDialog dialog = (WebDialog) shownDialog(closed);

        // true means the WebView is not to load the link itself; the handler's uri is read from
        // the future, because the handler runs off the main thread.
        assertTrue(shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "game://reward/1"));
        assertEquals(Uri.parse("game://reward/1"), answer(handled));
        assertNotSame(Looper.getMainLooper().getThread(), handlerThread.get());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void communityPagePostsTheMessengerPlayersLogin() throws Exception {
        // Logging in first gives a current player and an access token, and the posted body must
        // carry both.
        assertEquals(200, answer(messengerLogin()).getCode());
        WebDialog dialog = (WebDialog) shownDialog(bridge("Zinny://Support.showCommunityView"));
        // Robolectric does not record postUrl: the posted body is the dialog's.

        Map<?, ?> posted = (Map<?, ?>) JsonUtils.parse(new String(dialog.postData, "UTF-8"));
        assertEquals(KGLocalPlayer.getCurrentPlayer().getPlayerId(), posted.get("playerId"));
        assertEquals(KGSession.getAccessToken(), posted.get("zat"));
        assertTrue(posted.containsKey("appId"));
    }
}
