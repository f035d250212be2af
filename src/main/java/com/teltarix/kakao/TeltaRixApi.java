/*
 * Wraps two Kakao GameAPI requests as blocking calls that return KGResult. Each posts its request
 * to the UI thread and blocks the calling thread on a ResultWaiter until a callback stores a
 * result, then unwraps it; any exception becomes 4001 with its text. A successful
 * registered-friends query also adds each friend to a static map keyed by id.
 */
package com.teltarix.kakao;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.UiThreadManager;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

public class TeltaRixApi
{
    /**
     * Keyed by Long.toString of the friend id. A later query overwrites an entry with the same id,
     * and nothing here removes entries, so the map keeps friends from every query in the process.
     */
    private static final Map<String, FriendInfo> registeredFriends = new LinkedHashMap<>();
    private static final Map<String, FriendInfo> friendInfoById = new LinkedHashMap<>();
    private static final Map<String, String> friendNameById = new LinkedHashMap<>();
    private static final Map<Long, ChatInfo> chatInfoById = new LinkedHashMap<>();

    /**
     * 게임에 등록된 친구 목록을 조회한다.
     * offset, limit 와 상관없이 0번부터 200명을 조회한다.
     */
    public static KGResult<FriendsResponse> requestRegisteredFriends(final int offset, final int limit)
    {
        // Logs the fixed 0 and 200 actually requested, not the offset and limit passed in.
        KGLogger.debug("TeltaRixAPI", "requestRegisteredFriends: " + 0 + " : " + 200);

        try
        {
            // Always offset 0 and limit 200, so callers cannot page past the first 200 registered
            // friends through this method.
            final RegisteredFriendContext context = RegisteredFriendContext.createContext(0, 200);

            ResultWaiter waiter = ResultWaiter.create();

            UiThreadManager.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAPI.requestRegisteredFriends(new ResponseCallback<FriendsResponse>()
                    {
                        @Override
                        public void onSuccess(FriendsResponse result)
                        {
                            KGResult kgResult = KGResult.successWith(result);
                            waiter.setResult(kgResult);
                            waiter.release();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult)
                        {
                            // Failures keep the Kakao error code and message, so callers see SDK
                            // codes rather than codes of this module.
                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }
                    }, context);
                }
            });

            // Blocks until onSuccess or onFailure releases the waiter.
            waiter.await(-1L);

            // Unchecked cast of the raw result stored by the callback; only onSuccess carries a
            // FriendsResponse.
            KGResult<FriendsResponse> friendsResponseResult = (KGResult<FriendsResponse>)waiter.result;

            if (!friendsResponseResult.isSuccess())
                return KGResult.ofResult(friendsResponseResult);

            FriendsResponse friendsResponse = friendsResponseResult.getContent();

            // Caches every friend from this response before returning it unchanged.
            for (FriendInfo friendInfo : friendsResponse.getFriendInfoList())
                registeredFriends.put(Long.toString(friendInfo.getId()), friendInfo);

            return KGResult.successWith(friendsResponse);
        }
        catch (Exception e)
        {
            KGLogger.error("TeltaRixAPI", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Maps each of the five callbacks to one result: 406 for a non-KakaoTalk user, 3002 for a user
     * not signed up, the Kakao code and message for a closed session or other failure, and success
     * with the profile.
     */
    public static KGResult<KakaoTalkProfile> requestTalkProfile()
    {
        KGLogger.debug("TeltaRixAPI", "requestTalkProfile");

        try
        {
            ResultWaiter waiter = ResultWaiter.create();

            UiThreadManager.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>()
                    {
                        @Override
                        public void onNotKakaoTalkUser()
                        {
                            // 406 is a fixed code set by this class for the non-KakaoTalk case,
                            // not one returned by the SDK.
                            KGResult result = KGResult.ofCodeAndDesc(406, "onNotKakaoTalkUser");
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult)
                        {
                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onNotSignedUp()
                        {
                            KGResult result = KGResult.ofCodeAndDesc(3002, "onNotSignedUp");
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile result)
                        {
                            KGResult kgResult = KGResult.successWith(result);
                            waiter.setResult(kgResult);
                            waiter.release();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult)
                        {
                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }
                    });
                }
            });

            // Blocks until one of the five callbacks releases the waiter.
            waiter.await(-1L);

            KGResult<KakaoTalkProfile> kakaoTalkProfileResult = (KGResult<KakaoTalkProfile>)waiter.result;
            // The log runs before the success check, so a failed result is logged with its content
            // as well.
            KGLogger.debug("TeltaRixAPI", "requestTalkProfile: " + kakaoTalkProfileResult + " : " + kakaoTalkProfileResult.getContent());

            if (!kakaoTalkProfileResult.isSuccess())
                return KGResult.ofResult(kakaoTalkProfileResult);

            // Returns a new success result wrapping the same profile rather than the waiter's
            // result object.
            return KGResult.successWith(kakaoTalkProfileResult.getContent());
        }
        catch (Exception e)
        {
            KGLogger.error("TeltaRixAPI", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
