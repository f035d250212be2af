// Stand-in for the messenger SDK's AgeAuthParamBuilder (an outside SDK no registry serves).
package com.kakao.auth;

import java.util.HashMap;
import java.util.Map;

public class AgeAuthParamBuilder {
    private final Map<String, String> params = new HashMap<>();

    public AgeAuthParamBuilder setAgeLimit(AuthService.AgeLimit ageLimit) {
        params.put("age_limit", ageLimit.getValue());
        return this;
    }

    public AgeAuthParamBuilder setIsWesternAge(boolean isWesternAge) {
        params.put("is_western_age", String.valueOf(isWesternAge));
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
