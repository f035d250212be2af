/*
 * Shows the notice page only when the day stored in the KGSupport_Notice preferences differs from
 * today, and records today before trying. Without a noticeKey it uses the shared CommonNotice slot
 * and the notice list URL. With a key it uses that key as the slot and opens the key's detail
 * page. When the stored day equals today, the web view is skipped and an empty success is
 * returned, so deepLinkUrl is the empty string.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.DateUtils;
import com.teltarix.util.PrefsStore;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

final class DailyNoticeAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        // A missing key gives null, which isEmpty treats like an empty key. A non-String value
        // throws ClassCastException out of execute.
        final String noticeKey = (String) contextData.get("noticeKey");

        final ResultWaiter waiter = ResultWaiter.create();

        if (TextUtils.isEmpty(noticeKey)) {
            //키값이 없을경우 공통 키로 날짜 저장
            ResultCallback<String> callback = new ResultCallback<String>() {
                @Override
                public final void onResult(KGResult<String> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };

            // The empty default cannot equal a formatted date, so a first call always shows the
            // notice.
            String prevDate = PrefsStore.getString(activity, "KGSupport_Notice", "CommonNotice", "");
            // yyMMdd gives a six-digit year, month and day string, so the comparison works per
            // day: a second call on the same day matches and skips the view.
            String currentDate = DateUtils.formatNow("yyMMdd");
            if(prevDate.equals(currentDate)){
                // Calling the callback directly fills the waiter before the await below.
                callback.onResult(KGResult.successWith(""));
            }else{
                // The day is saved before the feature check and the show attempt. A call that ends
                // in 5001 or 4001 therefore still counts, and a later call that day returns the
                // empty success.
                PrefsStore.putString(activity, "KGSupport_Notice", "CommonNotice", currentDate);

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
            }

        } else {
            //키값이 있을경우 키값에 따라 날짜 저장
            ResultCallback<String> callback = new ResultCallback<String>() {
                @Override
                public final void onResult(KGResult<String> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };

            String prevDate = PrefsStore.getString(activity, "KGSupport_Notice", noticeKey, "");
            String currentDate = DateUtils.formatNow("yyMMdd");

            if(prevDate.equals(currentDate)){
                callback.onResult(KGResult.successWith(""));

            }else {
                // Each noticeKey has its own slot, so showing key A does not suppress key B on the
                // same day.
                PrefsStore.putString(activity, "KGSupport_Notice", noticeKey, currentDate);

                try {
                    if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.notice)) {
                        KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);

                    } else if (TextUtils.isEmpty(noticeKey)) {
                        InAppSupport.showInAppWebView(activity, InfodeskHelper.getNoticeUrl(), callback);

                    } else {
                        // For noticeKey n7, the page opened is getNoticeUrl() + /detail/n7.
                        InAppSupport.showInAppWebView(activity, InfodeskHelper.getNoticeUrl() + "/detail/" + noticeKey, callback);
                    }
                } catch (Exception e) {
                    KGLogger.error("KGSupport", e.toString(), e);
                    KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
                }
            }
        }

        waiter.await(-1L);

        KGResult<String> result = (KGResult<String>) waiter.result;
        // Failures keep their own code. A success is returned as a map with its content under
        // deepLinkUrl.
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }

        Map<String,Object> resultData = new LinkedHashMap<>();
        resultData.put("deepLinkUrl",result.getContent());
        return KGResult.successWith(resultData);
    }

}
