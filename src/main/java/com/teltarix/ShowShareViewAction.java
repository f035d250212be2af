/*
 * Takes the share URL from InfodeskHelper.getSnsShareUrl and hands it with the activity to
 * OpenUrlAction.open, returning that result unchanged.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.infodesk.InfodeskHelper;

/**
 * Bridge action showShareView: opens the infodesk "snsShareUrl" page in the in-app web view and
 * blocks until it closes. A missing URL gives 4000 from showInAppWebView.
 */
final class ShowShareViewAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return OpenUrlAction.open(activity, InfodeskHelper.getSnsShareUrl());
    }
}
