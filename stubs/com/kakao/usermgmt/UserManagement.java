// Stand-in for the messenger SDK's UserManagement (an outside SDK no registry serves).
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;

import java.util.List;
import java.util.Map;

/**
 * Sends nothing: with no open session each request fails at once on the calling thread.
 */
public class UserManagement {
    public enum AgeAuthProperty {
        ACCOUNT_CI
    }

    private static ErrorResult sessionClosed() {
        return new ErrorResult(ErrorCode.AUTH_ERROR_CODE.getErrorCode(), "session not opened");
    }

    public static void requestMe(MeResponseCallback callback) {
        callback.onSessionClosed(sessionClosed());
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        callback.onSessionClosed(sessionClosed());
    }

    public static void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        callback.onSessionClosed(sessionClosed());
    }

    public static void requestAgeAuthInfo(ApiResponseCallback<AgeAuthResponse> callback, AuthService.AgeLimit ageLimit, List<AgeAuthProperty> properties) {
        callback.onSessionClosed(sessionClosed());
    }
}
