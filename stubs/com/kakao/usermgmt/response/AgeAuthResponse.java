// Stand-in for the messenger SDK's AgeAuthResponse (an outside SDK no registry serves).
package com.kakao.usermgmt.response;

import com.kakao.auth.AuthService;

public class AgeAuthResponse {
    public enum AgeAuthLimitStatus {
        BYPASS_AGE_LIMIT, DONT_BYPASS_AGE_LIMIT, DONT_KNOW
    }

    private final AgeAuthLimitStatus ageAuthLimitStatus;
    private final AuthService.AgeAuthLevel authLevel;
    private final String ci;
    private final String authenticatedAt;

    public AgeAuthResponse(AgeAuthLimitStatus ageAuthLimitStatus, AuthService.AgeAuthLevel authLevel, String ci, String authenticatedAt) {
        this.ageAuthLimitStatus = ageAuthLimitStatus;
        this.authLevel = authLevel;
        this.ci = ci;
        this.authenticatedAt = authenticatedAt;
    }

    public AgeAuthLimitStatus getAgeAuthLimitStatus() {
        return ageAuthLimitStatus;
    }

    public AuthService.AgeAuthLevel getAuthLevel() {
        return authLevel;
    }

    public String getCI() {
        return ci;
    }

    public String getAuthenticatedAt() {
        return authenticatedAt;
    }
}
