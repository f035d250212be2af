/*
 * Asks the Kakao IngameService whether the new badge is enabled and returns the answer under the
 * key "result". The action blocks on a ResultWaiter that NewBadgeCallback fills. The Boolean
 * answer is read back after await and wrapped in a one-entry map.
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

public final class IsNewBadgeEnabledAction implements BridgeActions.BridgeAction {

    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        try {
            if(CoreManager.getInstance().isLoggedIn() == false) {
                return KGResult.ofCode(3002);
            }

            final ResultWaiter waiter = ResultWaiter.create();
            final ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                @Override
                public void onResult(KGResult<Boolean> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };

            // With no user profile, failure 7202 is delivered synchronously, which releases the
            // waiter before await.
            if(KakaoManager.hasUserProfile() == false) {
                callback.onResult(KGResult.ofCode(7202));
            } else {
                IngameService.isEnableNewBadge(new NewBadgeCallback(callback));
            }

            waiter.await(-1);

            KGResult<Boolean> result = (KGResult<Boolean>) waiter.result;
            // Failures, including 7202 and service errors, are rewrapped with ofResult rather than
            // reshaped into a map.
            if(result.isSuccess() == false) {
                return KGResult.ofResult(result);
            } else {
                // Unboxing happens here; a null Boolean content would throw NullPointerException
                // and end in the 4001 catch branch.
                boolean newBadgeEnabled = result.getContent();

                Map<String, Object> content = new LinkedHashMap<>();
                content.put("result", newBadgeEnabled);

                return KGResult.successWith(content);
            }
        } catch(Exception e) {
            KGLogger.error("KGKakaoInReachGameService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
