/*
 * Adapts each Kakao IngameStatusResponseCallback event into one KGResult for a ResultCallback.
 * Every event passes through IngameStatusConverter, so the receiver always gets a KGIngameStatus
 * result or an unchanged failure.
 */
package com.teltarix;

import com.kakao.network.ErrorResult;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

final class IngameStatusCallback extends IngameStatusResponseCallback {

    final ResultCallback callback;

    /**
     * The callback is the raw ResultCallback type, and the action that creates it expects
     * KGResult<KGIngameStatus>.
     */
    IngameStatusCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(IngameStatus ingameStatus) {
        callback.onResult(IngameStatusConverter.convert(KGResult.successWith(ingameStatus)));
    }

    @Override
    public final void onSessionClosed(ErrorResult errorResult) {
        callback.onResult(IngameStatusConverter.convert(KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage())));
    }

    @Override
    public final void onNotSignedUp() {
        // Not signed up is reported as 3002, the code the actions use when not logged in, with the
        // event name as the description.
        callback.onResult(IngameStatusConverter.convert(KGResult.ofCodeAndDesc(3002, "onNotSignedUp")));
    }

    @Override
    public final void onFailure(ErrorResult errorResult) {
        callback.onResult(IngameStatusConverter.convert(KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage())));
    }

    /**
     * The UI-thread success path converts exactly like onSuccess, so the receiver sees the same
     * result shape either way.
     */
    @Override
    public final void onSuccessForUiThread(IngameStatus ingameStatus) {
        callback.onResult(IngameStatusConverter.convert(KGResult.successWith(ingameStatus)));
    }
}
