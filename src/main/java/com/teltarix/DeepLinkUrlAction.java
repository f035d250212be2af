/*
 * Each outcome, whether from the empty-URL check, from InAppSupport or from an exception, goes
 * through the one callback, so the mapping at the end treats them all the same way.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the Infodesk gacha odds page in the in-app web view and blocks until the callback fires. Its
 * content is returned under deepLinkUrl.
 */
final class DeepLinkUrlAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        // The callback is the only writer of the waiter's result: it stores the result and then
        // releases the waiter.
        final ResultWaiter waiter = ResultWaiter.create();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };

        try {
            // An empty gacha odds URL reports 5001 without opening anything.
            if (TextUtils.isEmpty(InfodeskHelper.getGachaOddsUrl())) {
                KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);

            } else {
                // The URL getter is called again here rather than reused from the check, so the
                // view receives whatever Infodesk returns at this moment.
                InAppSupport.showInAppWebView(activity, InfodeskHelper.getGachaOddsUrl(), callback);
            }
        } catch (Exception e){
            // Exceptions from Infodesk or from the show call become 4001 with the exception text.
            KGLogger.error("KGSupport", e.toString(), e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }

        waiter.await(-1L);

        KGResult<String> result = (KGResult<String>) waiter.result;
        // Failures keep their own code. On success the content goes under deepLinkUrl, the map's
        // only key.
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }

        Map<String,Object> resultData = new LinkedHashMap<>();
        resultData.put("deepLinkUrl",result.getContent());
        return KGResult.successWith(resultData);
    }

}
