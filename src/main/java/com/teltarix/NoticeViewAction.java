/*
 * Opens the event winner page in the in-app web view, narrowed to one event when an eventKey is
 * given, then blocks until the callback reports and returns its content under deepLinkUrl. Checks
 * run in order: notice feature support first, giving 5001 on failure, then login, giving 3002. A
 * page opens only after both pass.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

final class NoticeViewAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        final ResultWaiter waiter = ResultWaiter.create();

        // Read before the try, so a non-String value throws out of execute instead of becoming
        // 4001.
        final String eventKey = (String)contextData.get("eventKey");

        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };

        try {
            if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.notice)) {
                KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);

            } else {
                // Login is checked only after the feature check, so an unsupported feature reports
                // 5001 even when the user is logged out.
                if (!CoreManager.getInstance().isLoggedIn()) {
                    KGLogger.error("KGSupport", "showNoticeView: not loggedIn");
                    KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(3002, "not loggedIn"), callback);

                } else if(TextUtils.isEmpty(eventKey)){
                    // A null or empty eventKey opens the winner URL without a query.
                    InAppSupport.showInAppWebView( activity, InfodeskHelper.getEventWinnerUrl(), callback);

                } else {
                    // The key is appended as a query without escaping. For example, eventKey "e1"
                    // gives getEventWinnerUrl() + "?eventKey=e1".
                    InAppSupport.showInAppWebView( activity, InfodeskHelper.getEventWinnerUrl() + "?eventKey=" + eventKey, callback);
                }
            }
        } catch (Exception e){
            // Exceptions, including those from building the URL, complete the callback with 4001
            // so the wait has a result.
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
