// Stand-in for the messenger SDK's AuthService (an outside SDK no registry serves).
package com.kakao.auth;

import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.auth.callback.AccountResponseCallback;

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

    public enum AgeAuthLevel {
        LEVEL_2;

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
     * Shows no dialog: with no open session it fails at once on the calling thread.
     */
    public static void requestShowAgeAuthDialog(AccountResponseCallback callback, Map<String, String> params, boolean smsAutoRead) {
        callback.onAgeAuthFailure(new AccountErrorResult(AgeAuthStatus.AUTH_FAILED, "session not opened"));
    }
}
