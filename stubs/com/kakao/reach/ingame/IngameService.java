// Stand-in for the messenger SDK's IngameService (an outside SDK no registry serves).
package com.kakao.reach.ingame;

import android.os.Looper;

import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;
import com.kakao.usermgmt.UserManagement;

/**
 * The test user's in-game state, with no screen and no network: a new badge (set until the in-game web
 * view has been shown), the web view button (hidden until shown) and an enabled plus friend page. Each call
 * answers once, at once, on the calling thread (the status on the UI thread through onSuccessForUiThread);
 * the show and hide calls answer 1 when what they show is visible afterwards, else 0. With the session
 * closed or before signup they fail as UserManagement.refused answers.
 */
public class IngameService {
    private static boolean showNewBadge = true;
    private static String lastModifiedAt = String.valueOf(System.currentTimeMillis());
    private static boolean buttonShown;
    private static final boolean enablePlusFriendPage = true;

    /**
     * The status is built from this class's fields, unlike the SDK, which fetches the in-game
     * status from Kakao's servers.
     */
    public static synchronized void requestIngameStatus(IngameStatusResponseCallback callback) {
        if (UserManagement.refused(callback)) {
            return;
        }
        IngameStatus status = new IngameStatus(new IngameStatus.WithGame(showNewBadge, lastModifiedAt,
                "https://game.example/home/" + UserManagement.USER_ID), "1", enablePlusFriendPage);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onSuccessForUiThread(status);
        } else {
            callback.onSuccess(status);
        }
    }

    public static synchronized void showIngameWebViewButton(ResponseCallback<Integer> callback) {
        setButtonShown(callback, true);
    }

    public static synchronized void hideIngameWebViewButton(ResponseCallback<Integer> callback) {
        setButtonShown(callback, false);
    }

    private static void setButtonShown(ResponseCallback<Integer> callback, boolean shown) {
        if (!UserManagement.refused(callback)) {
            buttonShown = shown;
            callback.onSuccess(buttonShown ? 1 : 0);
        }
    }

    public static synchronized void showPlusFriendView(ResponseCallback<Integer> callback) {
        if (!UserManagement.refused(callback)) {
            callback.onSuccess(enablePlusFriendPage ? 1 : 0);
        }
    }

    /** Showing the web view shows its news, which clears the new badge. */
    public static synchronized void showIngameWebView(ResponseCallback<Integer> callback) {
        if (!UserManagement.refused(callback)) {
            showNewBadge = false;
            lastModifiedAt = String.valueOf(System.currentTimeMillis());
            callback.onSuccess(1);
        }
    }

    public static synchronized void isEnableNewBadge(ResponseCallback<Boolean> callback) {
        if (!UserManagement.refused(callback)) {
            callback.onSuccess(showNewBadge);
        }
    }
}
