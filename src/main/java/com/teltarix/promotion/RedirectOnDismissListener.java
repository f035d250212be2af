/*
 * Acts when an EndingPopupDialog is dismissed, routing the redirectUrl that the dialog stored.
 * Deep links are opened through DeepLinkManager and that outcome is reported. Game links are
 * returned as success carrying the url. Any other url opens a web dialog whose result is
 * forwarded. With no url, the callback gets success with an empty string. Each branch checks the
 * callback for null before using it.
 */
package com.teltarix.promotion;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.DeepLinkManager;
import com.teltarix.web.WebDialogManager;

public final class RedirectOnDismissListener
        implements DialogInterface.OnDismissListener
{

    final PromotionDialogs.EndingPopupDialog dialog;
    final Activity activity;

    final ResultCallback callback;

    public RedirectOnDismissListener (final PromotionDialogs.EndingPopupDialog dialog, final Activity activity, final ResultCallback callback){
        this.dialog = dialog;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialog){
        // Read at dismiss time, so OK or cancel dismissals without an earlier successful tap take
        // the empty-url branch.
        String url = this.dialog.redirectUrl;
        if(!TextUtils.isEmpty(url)){
            // deep links are opened directly, game links are handed back, anything else goes to the web view
            if(DeepLinkManager.isDeepLink(url)){
                KGResult<Void> result = DeepLinkManager.openDeepLink(activity, url);
                if(callback != null) {
                    KGResultUtil.invokeCallback(result, callback);
                }
            }else if(DeepLinkManager.isGameLink(url)){
                KGResult<String> result = KGResult.successWith(url);
                if(callback != null) {
                    KGResultUtil.invokeCallback(result, callback);
                }
            }else{
                WebDialogManager.show(activity, url, new ResultCallback<String>() {
                    @Override
                    public final void onResult(KGResult<String> result) {
                        if(RedirectOnDismissListener.this.callback != null){
                            KGResultUtil.invokeCallback(result, RedirectOnDismissListener.this.callback);
                        }
                    }
                });
            }
        }else{
            KGResult<String> result = KGResult.successWith("");
            if(callback != null) {
                KGResultUtil.invokeCallback(result, callback);
            }
        }


    }



}
