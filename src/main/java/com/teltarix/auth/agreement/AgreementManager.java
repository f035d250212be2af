package com.teltarix.auth.agreement;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.idp.IdpAccount;
import com.teltarix.server.AgreementService;
import com.teltarix.util.json.JSONObject;

/**
 * Terms agreement around login. There is no agreement screen, so nothing is asked and no answer is
 * held for onLoginCompleted to send.
 */
public class AgreementManager {
    public static Activity activity;
    public static String serverType;

    public enum AgreementCheckType {
        LOGIN,
        CONNECT,
        AUTO_LOGIN
    }

    /**
     * A failed agreement lookup fails the check, and so the login, connect or start.
     */
    public static <T> KGResult<T> checkAgreement(Activity activity, IdpAccount account, AgreementCheckType checkType) {
        KGResult<JSONObject> result = checkType == AgreementCheckType.CONNECT
                ? AgreementService.getAgreementForConnect(account.getIdpCode(), account.getUserId())
                : AgreementService.getAgreementForLogin(account.getIdpCode(), account.getUserId());
        KGLogger.debug("AgreementManager", "checkAgreement(" + checkType + "): " + result);

        return result.isSuccess() ? KGResult.<T>success() : KGResult.<T>ofResult(result);
    }

    public static void onLoginCompleted() {
    }

    public static void clearAgreementData() {
    }
}
