// Stand-in for the messenger SDK's UserManagement (an outside SDK no registry serves).
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.List;
import java.util.Map;

/**
 * The user management of the stand-in's one test user, with no network: while the Session is open,
 * requestMe answers the profile once the user has signed up (onNotSignedUp before), requestSignup signs the
 * user up and requestUnlink undoes it; with no open session each request answers onSessionClosed. Each
 * request answers once, at once, on the calling thread.
 */
public class UserManagement {
    /** The test user's ids. */
    public static final long USER_ID = 1001L;
    public static final long SERVICE_USER_ID = 2001L;
    private static boolean signedUp;

    public enum AgeAuthProperty {
        ACCOUNT_CI
    }

    private static ErrorResult sessionClosed() {
        return new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened");
    }

    public static void requestMe(MeResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
        } else if (!signedUp) {
            callback.onNotSignedUp();
        } else {
            callback.onSuccess(new UserProfile(USER_ID, SERVICE_USER_ID, "uuid-" + USER_ID));
        }
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
        } else if (!signedUp) {
            callback.onNotSignedUp();
        } else {
            signedUp = false;
            callback.onSuccess(USER_ID);
        }
    }

    public static void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
        } else {
            signedUp = true;
            callback.onSuccess(USER_ID);
        }
    }

    public static void requestAgeAuthInfo(ApiResponseCallback<AgeAuthResponse> callback, AuthService.AgeLimit ageLimit, List<AgeAuthProperty> properties) {
        callback.onSessionClosed(sessionClosed());
    }
}
