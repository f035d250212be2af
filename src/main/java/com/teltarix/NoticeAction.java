/*
 * Shows the notice list, or one notice's detail page when a noticeKey is given, in the in-app web
 * view if the notice feature is supported, then blocks until the callback reports. An unsupported
 * feature gives 5001 and an exception gives 4001. In every case the shared callback fills the
 * waiter, and a success comes back as a map with its content under deepLinkUrl.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

final class NoticeAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        // Null when absent. A non-String value throws ClassCastException before any try block.
        final String noticeKey = (String) contextData.get("noticeKey");

        final ResultWaiter waiter = ResultWaiter.create();

        if(TextUtils.isEmpty(noticeKey)) {
            // Both branches build the same callback, which stores the result in the shared waiter
            // and releases it.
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
                    InAppSupport.showInAppWebView(activity, InfodeskHelper.getNoticeUrl(), callback);
                }
            } catch (Exception e) {
                KGLogger.error("KGSupport", e.toString(), e);
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
            }

        } else {
            ResultCallback<String> callback = new ResultCallback<String>() {
                @Override
                public final void onResult(KGResult<String> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };

            try {
                // The feature check runs on every call, so no page opens when notices are
                // unsupported, even with a key.
                if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.notice)) {
                    KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);

                } else if (TextUtils.isEmpty(noticeKey)) {
                    InAppSupport.showInAppWebView(activity, InfodeskHelper.getNoticeUrl(), callback);

                } else {
                    // The key is appended as it is: noticeKey 15 yields getNoticeUrl() +
                    // /detail/15.
                    InAppSupport.showInAppWebView(activity, InfodeskHelper.getNoticeUrl() + "/detail/" + noticeKey, callback);
                }
            } catch (Exception e) {
                KGLogger.error("KGSupport", e.toString(), e);
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
            }
        }

        // By this point every branch has passed the callback on, and the waiter's result comes
        // from it.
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
