/*
 * Shows the customer service URL from Infodesk in the in-app web view and blocks until the
 * callback fires, returning its content under deepLinkUrl. The URL is not checked here: a null
 * default reaches InAppSupport.showInAppWebView, which reports it as 4000.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

final class CustomerServiceAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        final ResultWaiter waiter = ResultWaiter.create();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };

        try {
            final String webUrl = InfodeskHelper.getString("customerServiceUrl", null);
            InAppSupport.showInAppWebView(activity, webUrl, callback);
        } catch (Exception e){
            // Exceptions from reading the URL or starting the view still complete the callback as
            // 4001, so the wait below has a result to return.
            KGLogger.error("KGSupport", e.toString(), e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }
        waiter.await(-1L);

        KGResult<String> result = (KGResult<String>) waiter.result;
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }

        Map<String,Object> resultData = new LinkedHashMap<>();
        resultData.put("deepLinkUrl",result.getContent());
        return KGResult.successWith(resultData);
    }

}
