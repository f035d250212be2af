/*
 * Bridge action that passes context values to KakaoTalkApi.postFeed. On success it returns the new
 * feed id in a map under "feedId". There is no try here, so a cast error from a wrongly typed
 * context value is thrown to the caller.
 */
package com.teltarix.kakao;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions;

import java.util.LinkedHashMap;
import java.util.Map;

final class PostFeedAction implements BridgeActions.BridgeAction {

    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        KGResult<String> result = KakaoTalkApi.postFeed((String) context.get("feedId"), (String) context.get("title"), (String) context.get("description"), (String) context.get("imageUrl"),
                (Map<String, String>) context.get("execParams"), (String) context.get("webUrl"), (Map<String, String>) context.get("extras"));
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }

        // LinkedHashMap keeps the keys in insertion order in the returned data.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("feedId", result.getContent());
        return KGResult.successWith(data);
    }
}
