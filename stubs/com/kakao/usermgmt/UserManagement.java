// Stand-in for the messenger SDK's UserManagement (an outside SDK no registry serves).
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The user management of the stand-in's one test user, with no network: while the Session is open,
 * requestMe answers the profile once the user has signed up (onNotSignedUp before), requestSignup signs the
 * user up and requestUnlink undoes it; with no open session each request answers onSessionClosed. Each
 * request answers once, at once, on the calling thread.
 * The test user's state that the other stand-in services answer from is kept here: the age (checked
 * against an age limit only after the age check dialog has passed once), the talk account and the friends
 * who play the game. Tests may change age and talkUser.
 */
public class UserManagement {
    /** The test user's ids. */
    public static final long USER_ID = 1001L;
    public static final long SERVICE_USER_ID = 2001L;
    /** The user ids of the test user's friends who have joined the game. */
    public static final long[] FRIEND_IDS = {1002L, 1003L};
    public static int age = 20;
    public static boolean talkUser = true;
    private static boolean signedUp;
    /** When the age check dialog passed (the level 2 check); null before. */
    private static String ageAuthenticatedAt;

    public enum AgeAuthProperty {
        ACCOUNT_CI
    }

    /**
     * Answers a request that the state refuses: with the session closed, or (as onFailure for a callback
     * that has no onNotSignedUp) before signup. Returns whether it answered.
     */
    public static boolean refused(ResponseCallback<?> callback) {
        ApiResponseCallback<?> api = callback instanceof ApiResponseCallback ? (ApiResponseCallback<?>) callback : null;
        if (!Session.getCurrentSession().isOpened()) {
            ErrorResult closed = new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened");
            if (api != null) {
                api.onSessionClosed(closed);
            } else {
                callback.onFailure(closed);
            }
        } else if (!signedUp && api != null) {
            api.onNotSignedUp();
        } else if (!signedUp) {
            callback.onFailure(new ErrorResult(ErrorCode.NOT_REGISTERED_USER_CODE.getErrorCode(), "not signed up"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The profile is built from the constants above, unlike the SDK, which fetches the signed-up
     * user's profile from Kakao's servers.
     */
    public static void requestMe(MeResponseCallback callback) {
        if (!refused(callback)) {
            callback.onSuccess(new UserProfile(USER_ID, SERVICE_USER_ID, "uuid-" + USER_ID));
        }
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        if (!refused(callback)) {
            signedUp = false;
            callback.onSuccess(USER_ID);
        }
    }

    public static void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        signedUp |= Session.getCurrentSession().isOpened();
        if (!refused(callback)) {
            callback.onSuccess(USER_ID);
        }
    }

    /**
     * Before the age check dialog has passed the age is unknown (level 1); after it, the user's age is
     * compared with the limit (level 2). The CI is answered only when asked for.
     */
    public static void requestAgeAuthInfo(ApiResponseCallback<AgeAuthResponse> callback, AuthService.AgeLimit ageLimit, List<AgeAuthProperty> properties) {
        if (refused(callback)) {
            return;
        }
        if (ageAuthenticatedAt == null) {
            callback.onSuccess(new AgeAuthResponse(AgeAuthResponse.AgeAuthLimitStatus.DONT_KNOW, AuthService.AgeAuthLevel.LEVEL_1, null, null));
            return;
        }
        AgeAuthResponse.AgeAuthLimitStatus status = age >= Integer.parseInt(ageLimit.getValue())
                ? AgeAuthResponse.AgeAuthLimitStatus.BYPASS_AGE_LIMIT : AgeAuthResponse.AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT;
        String ci = properties != null && properties.contains(AgeAuthProperty.ACCOUNT_CI) ? "ci-" + USER_ID : null;
        callback.onSuccess(new AgeAuthResponse(status, AuthService.AgeAuthLevel.LEVEL_2, ci, ageAuthenticatedAt));
    }

    /**
     * The age check of AuthService's dialog: at or above the limit it records the check's time and returns
     * true; below it records nothing.
     */
    public static boolean checkAge(int ageLimit) {
        if (age < ageLimit) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ageAuthenticatedAt = format.format(new Date());
        return true;
    }
}
