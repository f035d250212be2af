// Stand-in for the messenger SDK's GameAPI (an outside SDK no registry serves).
package com.kakao.game;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * Sends nothing: each request answers at once on the calling thread. The talk profile is answered while the
 * Session is open; the friends request fails as with no open session.
 */
public class GameAPI {
    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        if (Session.getCurrentSession().isOpened()) {
            callback.onSuccess(new KakaoTalkProfile());
            return;
        }
        callback.onSessionClosed(new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened"));
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        callback.onFailure(new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened"));
    }
}
