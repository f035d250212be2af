/*
 * Checks login, then calls IngameService.requestIngameStatus with a callback. Each of its five
 * handlers stores one KGResult in a per-call ResultWaiter and releases it. execute waits on the
 * waiter, passes any failure through, and copies the IngameStatus getters into nested
 * LinkedHashMaps. Any exception, including one from a null status or a null with-game part,
 * becomes 4001.
 */
package com.teltarix.kakao;

import android.app.Activity;

import com.kakao.network.ErrorResult;
import com.kakao.reach.ingame.IngameService;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.CoreManager;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action that fetches the ingame status and returns it as nested maps under the key
 * "ingameStatus".
 */
final class IngameRequestStatusAction implements BridgeAction {
    /**
     * Returns one of four things: 3002, a handler's failure, the nested status map, or 4001.
     */
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        try {
            // Without a login, no request is made and 3002 is returned. onNotSignedUp reports the
            // same code.
            if (!CoreManager.getInstance().isLoggedIn()) {
                return KGResult.ofCode(3002);
            }

            // Each call creates its own waiter, and every handler captures it, so concurrent
            // executes never share a result.
            ResultWaiter waiter = ResultWaiter.create();
            IngameService.requestIngameStatus(new IngameStatusResponseCallback() {
                @Override
                public void onSuccess(IngameStatus ingameStatus) {
                    final KGResult<IngameStatus> result = KGResult.successWith(ingameStatus);
                    // The result is stored before release so the waiting thread never reads it
                    // unset.
                    waiter.setResult(result);
                    waiter.release();
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    // A closed session reports the server's error code and message, the same as
                    // onFailure.
                    final KGResult<IngameStatus> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    waiter.setResult(result);
                    waiter.release();
                }

                @Override
                public void onNotSignedUp() {
                    // No ErrorResult arrives here, so the code is 3002 and the description is the
                    // handler's name.
                    final KGResult<IngameStatus> result = KGResult.ofCodeAndDesc(3002, "onNotSignedUp");
                    waiter.setResult(result);
                    waiter.release();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    // The server's error code and message become the result's code and
                    // description.
                    final KGResult<IngameStatus> result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    waiter.setResult(result);
                    waiter.release();
                }

                @Override
                public void onSuccessForUiThread(IngameStatus ingameStatus) {
                    // Handled exactly like onSuccess.
                    final KGResult<IngameStatus> result = KGResult.successWith(ingameStatus);
                    waiter.setResult(result);
                    waiter.release();
                }
            });

            // Block until one of the callbacks delivers a result
            waiter.await(-1L);
            // Unchecked cast. Every callback above stores a KGResult of IngameStatus.
            KGResult<IngameStatus> brgResult = (KGResult<IngameStatus>) waiter.result;
            // A failure passes through with its code and description, and no map is built.
            if (brgResult.isSuccess() == false) {
                return KGResult.ofResult(brgResult);
            }

            // If a success carries null content, the first getter below throws and the call ends
            // as 4001.
            IngameStatus ingameStatus = brgResult.getContent();
            // LinkedHashMap keeps the keys in insertion order for the caller.
            Map<String, Object> ingameStatusMap = new LinkedHashMap<>();

            // The with-game fields are grouped in their own map under with_game, and getWithGame
            // is called once for each field.
            Map<String, Object> withGame = new LinkedHashMap<>();
            withGame.put("show_new_badge", ingameStatus.getWithGame().isShowNewBadge());
            withGame.put("last_modified_at", ingameStatus.getWithGame().getLastModifiedAt());
            withGame.put("home_url", ingameStatus.getWithGame().getHomeUrl());
            ingameStatusMap.put("with_game", withGame);
            // These two top-level fields sit beside with_game in the same map.
            ingameStatusMap.put("new_agreement_talk_version", ingameStatus.getNewAgreementTalkVersion());
            ingameStatusMap.put("enable_plus_friend_page", ingameStatus.isEnablePlusFriendPage());

            // A success gives {ingameStatus={with_game={show_new_badge, last_modified_at,
            // home_url}, new_agreement_talk_version, enable_plus_friend_page}}, with the keys in
            // that order.
            Map<String, Object> resultMap = new LinkedHashMap<>();
            resultMap.put("ingameStatus", ingameStatusMap);
            return KGResult.successWith(resultMap);
        } catch (Exception e) {
            // Logged under the KakaoIngameService tag, then returned as 4001 with the exception's
            // text as the description.
            KGLogger.error("KakaoIngameService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
