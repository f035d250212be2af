// Stand-in for the messenger SDK's IngameStatusResponseCallback (an outside SDK no registry serves).
package com.kakao.reach.ingame.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

public abstract class IngameStatusResponseCallback extends ApiResponseCallback<IngameStatus> {
    public abstract void onSuccessForUiThread(IngameStatus ingameStatus);
}
