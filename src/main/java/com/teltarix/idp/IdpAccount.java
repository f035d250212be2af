/*
 * Holds an identity-provider account as a map-backed object with the keys idpCode, userId,
 * accessToken and ci. The create factory checks the first three values, builds a new
 * insertion-ordered map and fills it through putValue. The getters read the same keys back and
 * cast them to String.
 */
package com.teltarix.idp;

import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.MapObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IDP 계정 정보
 */
public class IdpAccount extends MapObject {

    private static final long serialVersionUID = -5079632821886016463L;

    public IdpAccount(Map<String, Object> content) {
        super(content);
    }

    /**
     * Rejects a null or empty idpCode, userId or accessToken with IllegalArgumentException after
     * logging it. The checks run in that order, so only the first missing value is reported; ci
     * may be null.
     */
    public static IdpAccount create(String idpCode, String userId, String accessToken, String ci) {
        if (TextUtils.isEmpty(idpCode)) {
            KGLogger.error("IdpAccount", "idpCode is null");
            throw new IllegalArgumentException("idpCode is null");
        }

        if (TextUtils.isEmpty(userId)) {
            KGLogger.error("IdpAccount", "userId is null");
            throw new IllegalArgumentException("userId is null");
        }

        if (TextUtils.isEmpty(accessToken)) {
            KGLogger.error("IdpAccount", "accessToken is null");
            throw new IllegalArgumentException("accessToken is null");
        }

        Map<String, Object> content = new LinkedHashMap<>();
        IdpAccount idpAccount = new IdpAccount(content);
        idpAccount.putValue("idpCode", idpCode);
        idpAccount.putValue("userId", userId);
        idpAccount.putValue("accessToken", accessToken);

        // A null ci is stored as an empty string, so an account built here never holds a null ci
        // entry.
        if (ci == null) {
            idpAccount.putValue("ci", "");
        } else {
            idpAccount.putValue("ci", ci);
        }

        return idpAccount;
    }

    /**
     * @return IDP 코드
     */
    public final String getIdpCode() {
        return (String) get("idpCode");
    }

    /**
     * @return 사용자 식별자
     */
    public final String getUserId() {
        return (String) get("userId");
    }

    /**
     * @return Access token값
     */
    public final String getAccessToken() {
        return (String) get("accessToken");
    }

    /**
     * IDP 내에서 사용할 사용자 정의 AccessValue
     *
     * @param key Key 값
     * @param value Value 값
     */
    @Override
    public final void putValue(String key, Object value){
        super.putValue(key, value);
    }
}
