// Stand-in for the messenger SDK's AccountResponseCallback (an outside SDK no registry serves).
package com.kakao.auth.callback;

public abstract class AccountResponseCallback {
    public abstract void onAgeAuthFailure(AccountErrorResult errorResult);

    public abstract void onSuccess(Integer result);
}
