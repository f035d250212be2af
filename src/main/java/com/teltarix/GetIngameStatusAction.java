/*
 * Fetches the player's in-game status from the Kakao IngameService and returns it to the bridge as
 * a map. execute blocks on a ResultWaiter until IngameStatusCallback, or the local no-profile
 * branch, stores a result in it; IngameStatusConverter shapes the status along the way. Any
 * exception is logged and returned as code 4001 carrying e.toString().
 */
package com.teltarix;

import android.app.Activity;

import com.kakao.reach.ingame.IngameService;
import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.kakao.KakaoManager;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GetIngameStatusAction implements BridgeActions.BridgeAction {

    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        try {
            // Not being logged in ends the action with 3002 before any waiter is created or
            // request is made.
            if(CoreManager.getInstance().isLoggedIn() == false) {
                return KGResult.ofCode(3002);
            }

            final ResultWaiter waiter = ResultWaiter.create();
            final ResultCallback<KGIngameStatus> callback = new ResultCallback<KGIngameStatus>() {
                @Override
                public void onResult(KGResult<KGIngameStatus> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };

            // Without a user profile, the callback runs right here, so the waiter already holds
            // 7202 and is released before await is reached.
            if(KakaoManager.hasUserProfile() == false) {
                callback.onResult(KGResult.ofCode(7202));
            } else {
                IngameService.requestIngameStatus(new IngameStatusCallback(callback));
            }

            waiter.await(-1);

            KGResult<KGIngameStatus> result = (KGResult<KGIngameStatus>) waiter.result;
            if(result.isSuccess() == false) {
                return KGResult.ofResult(result);
            } else {
                Map<String, Object> content = new LinkedHashMap<>();
                // Only the converted properties are returned, nested under the single key
                // "inGameStatus".
                content.put("inGameStatus", result.getContent().getProperties());

                return KGResult.successWith(content);
            }

        } catch (Exception e) {
            KGLogger.error("KGKakaoInReachGameService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

}
