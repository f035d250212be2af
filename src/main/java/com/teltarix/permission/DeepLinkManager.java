/*
 * Classifies a URL by its scheme and opens deep links through an Android VIEW intent. Because
 * isDeepLink excludes game links, no URL is both a game link and a deep link.
 */
package com.teltarix.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;

/**
 * Game links use the game's own scheme, "teltarix" + gameId, and go back to the game. Deep links
 * are the other non-web links, opened in the app that handles them.
 */
public class DeepLinkManager {

    public static boolean isGameLink(String url) {
        // With gameId 42 the expected scheme is "teltarix42", matched in any case; a URL without a
        // scheme yields null, which never matches.
        return ("teltarix" + CoreManager.getInstance().config.getGameId()).equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    public static boolean isDeepLink(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !isGameLink(url);
    }

    /**
     * 4001 when no app opens the link.
     */
    public static KGResult<Void> openDeepLink(Activity activity, String url) {
        try {
            // A URL that no installed app handles throws here, and any exception becomes the
            // failure result.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return KGResult.success();
        } catch (Exception e) {
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
