/*
 * Opens the url from the context in the in-app web view and turns the web view's outcome into the
 * action result. open is static and package-visible and takes the URL directly.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

final class OpenUrlAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        // A missing url gives null, which showInAppWebView answers with 4000.
        String url = (String) contextData.get("url");
        return open(activity, url);
    }

    /**
     * Shows url in the in-app web view and waits until it closes; the link it closed with comes
     * back as "deepLinkUrl".
     */
    static KGResult<?> open(final Activity activity, String url) {
        final ResultWaiter waiter = ResultWaiter.create();
        // No try is needed here, because showInAppWebView catches its own exceptions and reports
        // them as 4001 through this callback.
        InAppSupport.showInAppWebView( activity, url, new ResultCallback<String>(){
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        });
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
