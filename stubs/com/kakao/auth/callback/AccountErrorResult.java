// Stand-in for the messenger SDK's AccountErrorResult (an outside SDK no registry serves).
package com.kakao.auth.callback;

import com.kakao.auth.AuthService;
import com.kakao.network.ErrorResult;

public class AccountErrorResult extends ErrorResult {
    private final AuthService.AgeAuthStatus status;

    public AccountErrorResult(AuthService.AgeAuthStatus status, String errorMessage) {
        super(status.getValue(), errorMessage);
        this.status = status;
    }

    public AuthService.AgeAuthStatus getStatus() {
        return status;
    }
}
