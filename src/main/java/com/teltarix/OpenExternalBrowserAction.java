/*
 * Opens a URL outside the app, by default after a confirmation dialog, and reports success without
 * waiting for the user.
 */
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.permission.DialogHelper;
import com.teltarix.util.AppUtil;

final class OpenExternalBrowserAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        String uri = (String) contextData.get("uri");
        // Confirmation is on unless confirm is n in any case: a missing value, y or anything else
        // shows the dialog, while N opens the URL at once.
        boolean confirm = !"n".equalsIgnoreCase((String) contextData.get("confirm"));

        KGLogger.info("KGSupport", "openExternalBrowser: " + uri + " : " + confirm);
        try {
            if (activity == null) {
                KGLogger.error("KGSupport", "openExternalBrowser: activity is null");
                // A null activity or empty uri is only logged, and the action still returns
                // success, just as it does after an exception.
                return KGResult.success();
            }

            if (TextUtils.isEmpty(uri)) {
                KGLogger.error("KGSupport", "openExternalBrowser: uri is null: " + uri);
                return KGResult.success();
            }

            if ( confirm ) {
                final AlertDialog.Builder builder = DialogHelper.createBuilder(activity);
                builder.setMessage(R.string.kakao_game_sdk_open_external_browser);
                builder.setPositiveButton(R.string.kakao_game_sdk_open_external_browser_ok, new OpenBrowserConfirmListener(activity, uri));
                builder.setNegativeButton(R.string.kakao_game_sdk_open_external_browser_cancel, new DismissListener());
                // showDialog returns before the user answers. OK runs OpenBrowserConfirmListener,
                // and Cancel only dismisses the dialog.
                DialogHelper.showDialog(builder);

            } else {
                AppUtil.openUrl(activity, uri);
            }

        } catch (Exception e) {
            KGLogger.error("KGSupport", e.toString(), e);
        }

        return KGResult.success();
    }

}
