/*
 * Idp handler for guest login, built from the device alone. Every step except login and
 * loginOnActivityResult succeeds without doing any work. login reads the device GUID from
 * SystemInfo and wraps it in an account with the Guest idp code.
 */
package com.teltarix.idp;

import android.app.Activity;
import android.content.Intent;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;

/**
 * Guest (device) login: the device GUID is both the user id and the token. AuthService adds the
 * "serialNo" of code "zd3" to the request. Loaded by name from CoreImpl.
 */
public class KGDevice3Auth implements IdpAuthHandler {

    @Override
    public KGResult<Void> init(Activity activity) {
        return KGResult.success();
    }

    @Override
    public KGResult<IdpAccount> login(Activity activity, String loginParam) {
        String deviceGuid = SystemInfo.getDeviceGuid();
        // The GUID fills both the user id and the token places; the fourth argument is null.
        return KGResult.successWith(IdpAccount.create(KGIdpProfile.KGIdpCode.Guest.value, deviceGuid, deviceGuid, null));
    }

    /**
     * A device account needs no check; null content keeps the stored account.
     */
    @Override
    public KGResult<IdpAccount> checkAuth(Activity activity, IdpAccount idpAccount) {
        return KGResult.success();
    }

    @Override
    public KGResult<Void> logout() {
        return KGResult.success();
    }

    @Override
    public KGResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled here, since guest login opens no screen.
        return KGResult.success();
    }

    /**
     * Guest login opens no screen, so there is no result to log in with.
     */
    @Override
    public KGResult<IdpAccount> loginOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return KGResult.ofCodeAndDesc(4000, "zd3 has no activity result");
    }
}
