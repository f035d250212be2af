/*
 * Saves a non-empty "referrer" extra through InviteStorage on every broadcast, with no forwarding
 * and no once-only flag. An empty or missing extra leaves the stored value unchanged, and
 * exceptions are swallowed.
 */
package com.teltarix.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class KGSingleInstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String referrer = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referrer))
                return;

            InviteStorage.saveReferrer(context, referrer);
        }
        catch (Exception e)
        {
        }
    }
}
