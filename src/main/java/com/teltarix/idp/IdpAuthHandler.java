/*
 * Contract each identity provider implements so the manager can initialise it, start and finish
 * logins, check existing credentials, log out and receive activity results, each reported through
 * a KGResult.
 */
package com.teltarix.idp;

import android.app.Activity;
import android.content.Intent;

import com.teltarix.KGResult;

/**
 * @hide
 */
public interface IdpAuthHandler {

    public KGResult<Void> init(Activity activity);

    public KGResult<IdpAccount> loginOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * IDP계정을 보유하고 있는지 확인합니다.
     */
    public KGResult<IdpAccount> checkAuth(Activity activity, IdpAccount idpAccount);

    public KGResult<IdpAccount> login(Activity activity, String loginParam);
    public KGResult<Void> logout();
    public KGResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

}
