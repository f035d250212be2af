/*
 * Turns the web view ResponseCallback into a KGResult for a ResultCallback. A success is cast to
 * Integer, and a failure copies the ErrorResult code and message.
 */
package com.teltarix;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

final class IngameWebViewCallback extends ResponseCallback {

    final ResultCallback callback;

    IngameWebViewCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // A result that is not an Integer throws ClassCastException inside this callback.
        callback.onResult(KGResult.successWith((Integer)result));
    }

    @Override
    public final void onFailure(ErrorResult errorResult) {
        callback.onResult(KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    }

}
