// Stand-in for the messenger SDK's GameAPI (an outside SDK no registry serves).
package com.kakao.game;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.UserManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing: each request answers at once on the calling thread, from the test user's state in
 * UserManagement. The talk profile is answered for a user with a talk account (onNotKakaoTalkUser
 * otherwise); the registered friends are the user's FRIEND_IDS from the context's offset, at most its limit.
 */
public class GameAPI {
    /**
     * Answers from UserManagement's fields, unlike the SDK's GameAPI, which sends each request to
     * Kakao's servers and calls back when the answer arrives.
     */
    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        if (UserManagement.refused(callback)) {
            return;
        }
        if (UserManagement.talkUser) {
            callback.onSuccess(new KakaoTalkProfile());
        } else {
            callback.onNotKakaoTalkUser();
        }
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        if (UserManagement.refused(callback)) {
            return;
        }
        List<FriendInfo> friends = new ArrayList<>();
        for (int i = context.offset; i < UserManagement.FRIEND_IDS.length && friends.size() < context.limit; i++) {
            friends.add(new FriendInfo(UserManagement.FRIEND_IDS[i]));
        }
        callback.onSuccess(new FriendsResponse(friends));
    }
}
