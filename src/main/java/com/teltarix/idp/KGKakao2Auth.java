/*
 * Idp handler for the messenger login. login opens the shared messenger session and then builds
 * the account through createAccount. A sign-in screen's result comes back through onActivityResult
 * or loginOnActivityResult; both feed it to the same session, and loginOnActivityResult then
 * builds the account the same way. checkAuth and logout only inspect or close that session.
 */
package com.teltarix.idp;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGResult;
import com.teltarix.kakao.KakaoAgeAuthManager;
import com.teltarix.kakao.KakaoManager;

/**
 * Messenger login ("kakao2"): opens the messenger session, loads its user (signing a new one up)
 * through KakaoManager, and gives the account of the user's id and the session's token with the
 * "serviceUserId" and "uuid" that AuthService sends for this code. Loaded by name from CoreImpl.
 */
public class KGKakao2Auth implements IdpAuthHandler {

    /**
     * The messenger's bridge actions are registered with the handler.
     */
    @Override
    public KGResult<Void> init(Activity activity) {
        KakaoManager.registerHandlers(activity);
        return KGResult.success();
    }

    @Override
    public KGResult<IdpAccount> login(Activity activity, String loginParam) {
        Session.getCurrentSession().open(activity);
        return createAccount(activity);
    }

    private static KGResult<IdpAccount> createAccount(Activity activity) {
        // A failure from requestMeAndSignup is returned with its own code and no account is built.
        KGResult<UserProfile> meResult = KakaoManager.requestMeAndSignup(activity);
        if (!meResult.isSuccess()) {
            return KGResult.ofResult(meResult);
        }

        UserProfile profile = meResult.getContent();
        // The numeric user id becomes text; the token is read from the session at this moment, and
        // KakaoAgeAuthManager.getCi() fills the fourth place.
        IdpAccount account = IdpAccount.create(KGIdpProfile.KGIdpCode.Kakao.value, String.valueOf(profile.getId()),
                Session.getCurrentSession().getAccessToken(), KakaoAgeAuthManager.getCi());
        // serviceUserId is turned into text with String.valueOf; the uuid goes in as the profile
        // returns it.
        account.putValue("serviceUserId", String.valueOf(profile.getServiceUserId()));
        account.putValue("uuid", profile.getUUID());
        return KGResult.successWith(account);
    }

    /**
     * The stored account stays usable while the messenger session is open; null content keeps it.
     */
    @Override
    public KGResult<IdpAccount> checkAuth(Activity activity, IdpAccount idpAccount) {
        if (!Session.getCurrentSession().isOpened()) {
            // A closed session gives 401 without any attempt to reopen it.
            return KGResult.ofCodeAndDesc(401, "session not opened");
        }
        return KGResult.success();
    }

    @Override
    public KGResult<Void> logout() {
        // Success is returned after close, without checking what close did.
        Session.getCurrentSession().close();
        return KGResult.success();
    }

    /**
     * The messenger sign-in screen's answer goes to the session; any other result, or a cancelled
     * sign-in, gives 9001.
     */
    @Override
    public KGResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return KGResult.ofCodeAndDesc(9001, "sign-in not completed");
        }
        return KGResult.success();
    }

    @Override
    public KGResult<IdpAccount> loginOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A failed hand-off returns its 9001 before any user request is made.
        KGResult<Void> result = onActivityResult(requestCode, resultCode, data);
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }
        return createAccount(activity);
    }
}
