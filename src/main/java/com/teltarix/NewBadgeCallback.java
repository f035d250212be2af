/*
 * Bridges the new-badge ResponseCallback to a ResultCallback. A successful result is cast to
 * Boolean, and a failure becomes a KGResult with the ErrorResult code and message.
 */
package com.teltarix;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

final class NewBadgeCallback extends ResponseCallback {

    final ResultCallback callback;

    NewBadgeCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        callback.onResult(KGResult.successWith((Boolean)result));
    }

    @Override
    public final void onFailure(ErrorResult errorResult) {
        callback.onResult(KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    }

}
