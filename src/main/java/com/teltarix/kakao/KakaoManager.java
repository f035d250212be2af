/*
 * Wraps the Kakao user-management SDK in blocking calls that return KGResult values and registers
 * the Kakao bridge actions and guild-chat API paths. Each SDK request is posted through
 * UiThreadManager, and its callback fills a ResultWaiter that the calling thread awaits before
 * reading the result. requestMeAndSignup is the main entry: it loads the profile through
 * loadProfile, signs the user up on code 3002, and runs the age-auth check when the game has an
 * age limit. The cached profiles and the signing-up flag are static, so every caller shares them.
 */
package com.teltarix.kakao;

import android.app.Activity;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.IngameService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.teltarix.GetIngameStatusAction;
import com.teltarix.IsNewBadgeEnabledAction;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ShowIngameWebViewAction;
import com.teltarix.ShowPlusFriendViewAction;
import com.teltarix.auth.AuthImpl;
import com.teltarix.auth.agreement.AgreementManager;
import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.core.UiThreadManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.server.AgreementService;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.Stopwatch;
import com.teltarix.util.json.JSONObject;

public class KakaoManager {
    /**
     * Set only in requestMe's success callback, so it stays null until a me-request succeeds. It
     * keeps its last value when a later request fails.
     */
    private static UserProfile userProfile;
    /**
     * Set by loadProfile: it holds the talk profile on success and is cleared to null on code 406.
     * Any other failure leaves the previous value in place.
     */
    private static KakaoTalkProfile kakaoTalkProfile;
    /**
     * Becomes true at the start of signup, before any step that can fail. Nothing in this class
     * sets it back to false except resetSigningUp.
     */
    private static boolean signingUp = false;

    /**
     * Initialises the age-auth manager first, then maps bridge URIs to actions. The
     * KakaoIngameService and KakaoInReachGameService URIs use different action classes, so the two
     * sets are registered separately.
     */
    public static void registerHandlers(final Activity activity) {
        KakaoAgeAuthManager.init(activity);

        BridgeActions.register("Zinny://KakaoIngameService.requestIngameStatus", new IngameRequestStatusAction());
        BridgeActions.register("Zinny://KakaoIngameService.showIngameWebViewButton", new IngameShowWebViewButtonAction());
        BridgeActions.register("Zinny://KakaoIngameService.hideIngameWebViewButton", new IngameHideWebViewButtonAction());
        BridgeActions.register("Zinny://KakaoIngameService.showPlusFriendView", new IngameShowPlusFriendViewAction());
        BridgeActions.register("Zinny://KakaoIngameService.showIngameWebView", new IngameShowWebViewAction());
        BridgeActions.register("Zinny://KakaoIngameService.isEnableNewBadge", new IngameIsEnableNewBadgeAction());

        // In-Reach
        BridgeActions.register("Zinny://KakaoInReachGameService.requestIngameStatus", new GetIngameStatusAction());
        BridgeActions.register("Zinny://KakaoInReachGameService.showPlusFriendView", new ShowPlusFriendViewAction());
        BridgeActions.register("Zinny://KakaoInReachGameService.showIngameWebView", new ShowIngameWebViewAction());
        BridgeActions.register("Zinny://KakaoInReachGameService.isEnableNewBadge", new IsNewBadgeEnabledAction());

        // KakaoTalkAPI feed, badge and image-upload URIs are registered after the two in-game
        // service sets.
        BridgeActions.register("Zinny://KakaoTalkAPI.postFeed", new PostFeedAction());
        BridgeActions.register("Zinny://KakaoTalkAPI.postBadge", new PostBadgeAction());
        BridgeActions.register("Zinny://KakaoTalkAPI.updateBadge", new UpdateBadgeAction());
        BridgeActions.register("Zinny://KakaoTalkAPI.uploadKageImage", new UploadKageImageAction());

        // Maps the guild-chat URL keys to open-API paths, so OpenApiService can resolve them when
        // those links are called.
        OpenApiService.registerApiUrl(GuildChatLinks.GuildChatUrls.memberRejoinUrl, "v3/guildchat/member/rejoin");
        OpenApiService.registerApiUrl(GuildChatLinks.GuildChatUrls.chatSendLinkUrl, "v3/guildchat/chat/sendLink");
    }

    public static UserProfile getUserProfile() {
        return userProfile;
    }

    public static KakaoTalkProfile getKakaoTalkProfile() {
        return kakaoTalkProfile;
    }

    public static boolean hasKakaoTalkProfile() {
        return kakaoTalkProfile != null;
    }

    public static boolean hasUserProfile() {
        return userProfile != null;
    }

    public static boolean isSigningUp() {
        return signingUp;
    }

    public static void resetSigningUp(boolean signingUp) {
        KakaoManager.signingUp = false;
    }

    /**
     * A limit of zero or less means no age restriction, so checkAgeAuth is skipped. For example,
     * an age limit of 19 returns true and 0 returns false.
     */
    public static boolean hasAgeLimit() {
        int gameAge = InfodeskHelper.getAgeLimit();
        return gameAge > 0;
    }

    /**
     * Code 3002 comes from requestMe's onNotSignedUp. It is the only failure that leads to signup;
     * any other failure from loadProfile is returned as is. Both paths run the age-auth check when
     * hasAgeLimit holds. A signed-up user is checked straight after loading the profile. A new
     * user is checked after signup and before the profile is loaded again. The finally block
     * records the elapsed time and whatever result was assigned, so each return path first stores
     * its value in result.
     */
    public static KGResult<UserProfile> requestMeAndSignup(Activity activity) {
        KGLogger.debug("KakaoManager", "requestMeAndSignup");

        Stopwatch stopwatch = Stopwatch.start("KakaoManager.requestMeAndSignup");
        KGResult<UserProfile> result = null;
        try {
            KGResult<UserProfile> meResult = loadProfile();
            if (!meResult.isSuccess()) {
                if (meResult.getCode() == 3002) {
                    KGResult<Void> signupResult = signup(activity);

                    if (!signupResult.isSuccess()) {
                        result = KGResult.ofResult(signupResult);
                        return result;
                    }

                    // The age check comes after signup and before the second loadProfile. If the
                    // check fails, the profile is not reloaded and the age-auth result is
                    // returned.
                    if (hasAgeLimit()) {
                        KGResult<Void> ageAuthCheckResult = KakaoAgeAuthManager.checkAgeAuth(activity, true);
                        if (!ageAuthCheckResult.isSuccess()) {
                            result = KGResult.ofResult(ageAuthCheckResult);
                            return result;
                        }
                    }

                    // The reloaded result is returned unchecked: the result of this second call,
                    // success or failure, becomes the method's result.
                    meResult = loadProfile();
                } else {
                    result = meResult;
                    return result;
                }
            } else {
                if (hasAgeLimit()) {
                    KGResult<Void> authResult = KakaoAgeAuthManager.checkAgeAuth(activity, true);
                    if (!authResult.isSuccess()) {
                        result = KGResult.ofResult(authResult);
                        return result;
                    }
                }
            }

            result = meResult;
            return result;
        } catch (Exception e) {
            // Any exception from the steps above becomes code 4001, with the exception text as its
            // description.
            KGLogger.debug("KakaoManager", e.toString(), e);

            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
    }

    /**
     * Two requests are made in sequence: the user profile, then the talk profile. The talk profile
     * has three outcomes. On success it is cached. Code 406 clears the cache but still counts as
     * success, so a user without a talk profile can proceed. Any other code fails the whole call,
     * even though requestMe has already cached userProfile.
     */
    public static KGResult<UserProfile> loadProfile() {
        KGLogger.debug("KakaoManager", "loadProfile");
        KGResult<UserProfile> meResult = requestMe();
        if (!meResult.isSuccess()) {
            // ofResult carries the failure's code over into the new result, so callers can still
            // test for 3002.
            return KGResult.ofResult(meResult);
        }

        KGResult<KakaoTalkProfile> talkProfileResult = TeltaRixApi.requestTalkProfile();
        KGLogger.info("KakaoManager", "talkProfileResult: " + talkProfileResult);
        if (talkProfileResult.isSuccess()) {
            kakaoTalkProfile = talkProfileResult.getContent();
        } else if (talkProfileResult.getCode() == 406) {
            kakaoTalkProfile = null;
        } else {
            return KGResult.ofResult(talkProfileResult);
        }

        return meResult;
    }

    /**
     * Turns the callback-based UserManagement.requestMe into a synchronous call. The request is
     * started on the UI thread, and the calling thread waits on the waiter. Each of the four
     * callbacks sets a result and releases the waiter, so every outcome ends the wait.
     */
    private static KGResult<UserProfile> requestMe() {
        KGLogger.debug("KakaoManager", "requestMe");
        try {
            ResultWaiter waiter = ResultWaiter.create();
            UiThreadManager.runOnUiThread(() ->
                UserManagement.requestMe(new MeResponseCallback() {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        KGLogger.debug("KakaoManager", "requestMe.onSuccess: " + userProfile);

                        // The profile is cached here in the callback, so it is stored before the
                        // waiting thread reads the result.
                        KakaoManager.userProfile = userProfile;

                        KGResult<UserProfile> result = KGResult.successWith(userProfile);
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onNotSignedUp() {
                        KGLogger.debug("KakaoManager", "requestMe.onNotSignedUp");

                        // Code 3002 is the value requestMeAndSignup tests to decide that signup is
                        // needed.
                        KGResult<UserProfile> result = KGResult.ofCodeAndDesc(3002, "NotSignedUp");
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestMe.onSessionClosed: " + errorResult);
                        KGResult<UserProfile> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestMe.onFailure: " + errorResult);
                        KGResult<UserProfile> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }
                })
            );

            // The result is read only after await returns. Every callback sets it before release,
            // so the cast sees the value from whichever callback ran.
            waiter.await(-1);
            return (KGResult<UserProfile>) waiter.result;
        } catch (Exception e) {
            KGLogger.debug("KakaoManager", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Follows the same waiter pattern as requestMe. Like requestMeAndSignup, it is also timed and
     * logged through writeClientApiCall in the finally block. No cached profile or flag is cleared
     * here.
     */
    public static KGResult<Void> unlink() {
        KGLogger.debug("KakaoManager", "unlink");

        Stopwatch stopwatch = Stopwatch.start("KakaoManager.unlink");
        KGResult<Void> result = null;
        try {
            ResultWaiter waiter = ResultWaiter.create();
            UiThreadManager.runOnUiThread(() ->
                UserManagement.requestUnlink(new UnLinkResponseCallback() {
                    @Override
                    public void onSuccess(Long userId) {
                        KGLogger.debug("KakaoManager", "requestUnlink.onSuccess: " + userId);

                        KGResult<Void> result = KGResult.success();
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestUnlink.onFailure: " + errorResult);
                        KGResult<Void> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestUnlink.onSessionClosed: " + errorResult);

                        KGResult<Void> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onNotSignedUp() {
                        KGLogger.debug("KakaoManager", "requestUnlink.onNotSignedUp");
                        // Uses the same 3002 code as requestMe for an account that is not signed
                        // up.
                        KGResult<Void> result = KGResult.ofCodeAndDesc(3002, "Not Signed Up");
                        waiter.setResult(result);
                        waiter.release();
                    }
                })
            );

            waiter.await(-1);
            KGResult<Void> unlinkResult = (KGResult<Void>) waiter.result;

            KGLogger.debug("KakaoManager", "unlinkResult: " + unlinkResult);

            result = unlinkResult;
            return result;
        } catch (Exception e) {
            KGLogger.debug("KakaoManager", e.toString(), e);

            // An exception while posting the request or waiting becomes code 4001.
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
    }

    /**
     * Runs the registration steps in order. It first exchanges the session access token through
     * AgreementService to get the app user id. Outside debug mode it then runs the agreement
     * check. Only after both does it send the SDK signup request. If any step before the SDK
     * request fails, that failure is returned and no signup is sent.
     */
    private static KGResult<Void> signup(final Activity activity) {
        KGLogger.debug("KakaoManager", "signup");

        try {
            // The flag is set before the token exchange, so it is already true while the agreement
            // UI is shown, and it stays true if a later step fails.
            KakaoManager.signingUp = true;

            final String accessToken = Session.getCurrentSession().getAccessToken();

            KGResult<JSONObject> tokenResult = AgreementService.getCapriToken(accessToken);
            if (!tokenResult.isSuccess()) {
                return KGResult.ofResult(tokenResult);
            }

            // The id is read as a Number and turned into a string. A missing key or a non-numeric
            // value throws, which the catch turns into 4001.
            final String kakaoAppUserId = ((Number) tokenResult.getContent().get("kakaoAppUserId")).toString();
            // With debugging enabled, the terms-agreement check is skipped entirely and signup
            // goes straight to the SDK request.
            if (!CoreManager.getInstance().debugEnabled) {
                KGResult<Void> checkAgreementResult = AgreementManager.checkAgreement(activity, IdpAccount.create(KGIdpProfile.KGIdpCode.Kakao.value, kakaoAppUserId, accessToken, ""),
                        AuthImpl.isReconnectPending() ? AgreementManager.AgreementCheckType.CONNECT : AgreementManager.AgreementCheckType.LOGIN);
                KGLogger.debug("KakaoManager", "checkAgreementResult: " + checkAgreementResult);

                if (!checkAgreementResult.isSuccess()) {
                    return KGResult.ofResult(checkAgreementResult);
                }
            }

            // The SDK signup follows the same waiter pattern as requestMe, with all four callbacks
            // releasing the waiter.
            ResultWaiter waiter = ResultWaiter.create();
            UiThreadManager.runOnUiThread(() ->
                UserManagement.requestSignup(new ApiResponseCallback<Long>() {
                    @Override
                    public void onSuccess(Long userId) {
                        KGLogger.debug("KakaoManager", "requestSignup.onSuccess: " + userId);

                        KGResult<Void> result = KGResult.success();
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onNotSignedUp() {
                        KGLogger.debug("KakaoManager", "requestSignup.onNotSignedUp");
                        KGResult<Void> result = KGResult.ofCodeAndDesc(3002, "onNotSignedUp");
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestSignup.onFailure: " + errorResult);
                        KGResult<Void> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        KGLogger.debug("KakaoManager", "requestSignup.onSessionClosed: " + errorResult);
                        KGResult<Void> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        waiter.setResult(result);
                        waiter.release();
                    }
                }, null)
            );

            waiter.await(-1);
            KGResult<Void> signupResult = (KGResult<Void>) waiter.result;

            KGLogger.debug("KakaoManager", "signupResult: " + signupResult);

            // The plus-friend view is shown only after a successful signup on a rich-board game.
            // Its result is ignored, so a failure there does not change the signup result.
            if (InfodeskHelper.isGamesRichBoard() && signupResult.isSuccess()) {
                showPlusFriendView();
            }

            return signupResult;
        } catch (Exception e) {
            KGLogger.debug("KakaoManager", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Unlike the other requests, IngameService.showPlusFriendView is called directly on the
     * current thread rather than through UiThreadManager. Both callbacks release the waiter. On
     * success, the Integer from the SDK is passed through unchanged.
     */
    private static KGResult<Integer> showPlusFriendView() {
        KGLogger.debug("KakaoManager", "showPlusFriendView");

        try {
            final ResultWaiter waiter = ResultWaiter.create();
            IngameService.showPlusFriendView(new ResponseCallback<Integer>() {
                @Override
                public final void onSuccess(Integer integer) {
                    KGResult<Integer> result = KGResult.successWith(integer);
                    waiter.setResult(result);
                    waiter.release();
                }

                @Override
                public final void onFailure(ErrorResult errorResult) {
                    KGResult<Integer> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    waiter.setResult(result);
                    waiter.release();
                }
            });

            waiter.await(-1);
            return (KGResult<Integer>) waiter.result;
        } catch (Exception e) {
            KGLogger.debug("KakaoManager", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
