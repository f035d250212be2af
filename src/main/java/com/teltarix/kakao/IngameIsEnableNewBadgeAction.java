/*
 * Checks login, then calls IngameService.isEnableNewBadge with a callback that stores a KGResult
 * in a per-call ResultWaiter and releases it. execute waits on that waiter, passes a failure
 * through, and wraps a successful Boolean in a one-entry map. Any exception in this flow becomes
 * code 4001.
 */
package com.teltarix.kakao;

import android.app.Activity;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.IngameService;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.CoreManager;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks whether the new badge is enabled and returns the boolean under "result".
 */
final class IngameIsEnableNewBadgeAction implements BridgeAction {
    /**
     * Returns one of four things: 3002, the callback's failure, a one-key success map, or 4001.
     */
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        try {
            // Without a login, no request is made and 3002 is returned.
            if (!CoreManager.getInstance().isLoggedIn()) {
                return KGResult.ofCode(3002);
            }

            // Each call creates its own waiter, and the callback captures it, so concurrent
            // executes never read each other's result.
            ResultWaiter waiter = ResultWaiter.create();
            IngameService.isEnableNewBadge(new ResponseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    final KGResult<Boolean> brgResult = KGResult.successWith(result);
                    // Stored before release so the waiting thread reads this result, never an
                    // unset one.
                    waiter.setResult(brgResult);
                    waiter.release();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    // The server's error code and message become the result's code and
                    // description.
                    final KGResult<Boolean> brgResult = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    waiter.setResult(brgResult);
                    waiter.release();
                }
            });

            // Block until one of the callbacks delivers a result
            waiter.await(-1L);
            // Unchecked cast. Both callbacks store a KGResult of Boolean.
            KGResult<Boolean> brgResult = (KGResult<Boolean>) waiter.result;
            // An error from onFailure is handed back as it came, and the map is not built.
            if (brgResult.isSuccess() == false) {
                return KGResult.ofResult(brgResult);
            }

            // Unboxing a null content throws, and the catch turns that into 4001.
            boolean result = brgResult.getContent();
            Map<String, Object> resultMap = new LinkedHashMap<>();
            // A success gives a map such as {result=true}.
            resultMap.put("result", result);
            return KGResult.successWith(resultMap);
        } catch (Exception e) {
            // Logged under the KakaoIngameService tag and returned as 4001 with the exception
            // text.
            KGLogger.error("KakaoIngameService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
