package com.teltarix;

import com.kakao.network.ErrorResult;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

/**
 * Adapts the SDK's ingame status callbacks to a ResultCallback. Every path goes through convert,
 * so failures keep their code and description, and only successes become KGIngameStatus.
 */
final class IngameStatusCallback extends IngameStatusResponseCallback {

    final ResultCallback callback;

    IngameStatusCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(IngameStatus ingameStatus) {
        KGResult<IngameStatus> kgResult = KGResult.successWith(ingameStatus);
        callback.onResult(IngameStatusConverter.convert(kgResult));
    }

    @Override
    public final void onSessionClosed(ErrorResult errorResult) {
        // A closed session is reported the same way as onFailure, with the SDK's own code and
        // message.
        KGResult<IngameStatus> kgResult = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
        callback.onResult(IngameStatusConverter.convert(kgResult));
    }

    @Override
    public final void onNotSignedUp() {
        // 3002 is also the code the actions return when the user is not logged in.
        KGResult<IngameStatus> kgResult = KGResult.ofCodeAndDesc(3002, "onNotSignedUp");
        callback.onResult(IngameStatusConverter.convert(kgResult));
    }

    @Override
    public final void onFailure(ErrorResult errorResult) {
        KGResult<IngameStatus> kgResult = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
        callback.onResult(IngameStatusConverter.convert(kgResult));
    }

    @Override
    public final void onSuccessForUiThread(IngameStatus ingameStatus) {
        KGResult<IngameStatus> kgResult = KGResult.successWith(ingameStatus);
        callback.onResult(IngameStatusConverter.convert(kgResult));
    }
}
