/*
 * Handles the install-referrer broadcast like KGInstallReferrerReceiver, but finds its targets by
 * asking PackageManager which receivers in this app are registered for the install-referrer
 * action. It then calls each of them except itself with the original intent. A static flag, set
 * after the pass, makes later broadcasts in the process return at once; failures are swallowed.
 */
package com.teltarix.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class KGMultipleInstallReferrerReceiver extends BroadcastReceiver
{
    private static boolean referrerHandled = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (referrerHandled)
            {
                return;
            }

            String referrer = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referrer))
                return;

            InviteStorage.saveReferrer(context, referrer);

            // 다른 BroadcastReceiver 로 referrer 전파
            Intent receiverIntent = new Intent("com.android.vending.INSTALL_REFERRER");
            // Limiting the intent to this package keeps receivers of other apps out of the query
            // result.
            receiverIntent.setPackage(context.getPackageName());
            PackageManager pm = context.getPackageManager();
            // Lists this app's receivers declared for the install-referrer action, including this
            // class; only those can be loaded by this app's class loader.
            List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(receiverIntent, 0);

            for (ResolveInfo resolveInfo : broadcastReceivers)
            {
                // Without this skip, the forwarded call would enter this method again before
                // referrerHandled is set and recurse.
                if (KGMultipleInstallReferrerReceiver.class.getName().equals(resolveInfo.activityInfo.name))
                    continue;

                // The catch below takes Throwable, not just Exception, so an error from one
                // target, such as a class that fails to link, does not end the loop.
                try
                {
                    Class<?> receiverClass = Class.forName(resolveInfo.activityInfo.name);
                    BroadcastReceiver receiver = (BroadcastReceiver)receiverClass.newInstance();

                    receiver.onReceive(context, intent);
                }
                catch (Throwable e)
                {
                }
            }

            referrerHandled = true;
        }
        catch (Exception e)
        {
        }
    }
}
