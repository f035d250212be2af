// Stand-in for the messenger SDK's AuthService (an outside SDK no registry serves).
package com.kakao.auth;

import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.auth.callback.AccountResponseCallback;
import com.kakao.usermgmt.UserManagement;

import java.util.Map;

public class AuthService {
    public enum AgeLimit {
        LIMIT_12("12"), LIMIT_15("15"), LIMIT_18("18"), LIMIT_19("19");

        private final String value;

        AgeLimit(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** LEVEL_1: the account's own age, unchecked; LEVEL_2: checked by the age check dialog. */
    public enum AgeAuthLevel {
        LEVEL_1, LEVEL_2;

        public String getName() {
            return name();
        }
    }

    /**
     * The values are the age codes KGResult has messages for (-405 check failed, -406 age limit).
     */
    public enum AgeAuthStatus {
        AUTH_FAILED(-405), LOWER_AGE_LIMIT(-406);

        private final int value;

        AgeAuthStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Shows no dialog and answers at once on the calling thread: the test user's age checked against the
     * params' age_limit (UserManagement.checkAge) gives onSuccess with the age, or LOWER_AGE_LIMIT; with no
     * open session the check fails.
     */
    public static void requestShowAgeAuthDialog(AccountResponseCallback callback, Map<String, String> params, boolean smsAutoRead) {
        // smsAutoRead is ignored, since no dialog is shown and no text message is read.
        if (!Session.getCurrentSession().isOpened()) {
            callback.onAgeAuthFailure(new AccountErrorResult(AgeAuthStatus.AUTH_FAILED, "session not opened"));
        } else if (UserManagement.checkAge(Integer.parseInt(params.get("age_limit")))) {
            callback.onSuccess(UserManagement.age);
        } else {
            callback.onAgeAuthFailure(new AccountErrorResult(AgeAuthStatus.LOWER_AGE_LIMIT, "under the age limit"));
        }
    }
}
