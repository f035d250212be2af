// Stand-in for the messenger SDK's IngameService (an outside SDK no registry serves).
package com.kakao.reach.ingame;

import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;

/**
 * Shows nothing and sends nothing: with no open session each call fails at once on the calling
 * thread, which the bridge actions wait on.
 */
public class IngameService {
    private static ErrorResult sessionClosed() {
        return new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened");
    }

    public static void requestIngameStatus(IngameStatusResponseCallback callback) {
        callback.onSessionClosed(sessionClosed());
    }

    public static void showIngameWebViewButton(ResponseCallback<Integer> callback) {
        callback.onFailure(sessionClosed());
    }

    public static void hideIngameWebViewButton(ResponseCallback<Integer> callback) {
        callback.onFailure(sessionClosed());
    }

    public static void showPlusFriendView(ResponseCallback<Integer> callback) {
        callback.onFailure(sessionClosed());
    }

    public static void showIngameWebView(ResponseCallback<Integer> callback) {
        callback.onFailure(sessionClosed());
    }

    public static void isEnableNewBadge(ResponseCallback<Boolean> callback) {
        callback.onFailure(sessionClosed());
    }
}
