/*
 * Handles the install-referrer broadcast: it saves a non-empty "referrer" extra through
 * InviteStorage, then reads this receiver's own manifest meta-data and passes the same context and
 * intent to each BroadcastReceiver class named in those values. A static flag, set only after a
 * full pass, makes later broadcasts in the same process return at once. Every exception is
 * swallowed.
 */
package com.teltarix.invite;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

/**
 * Install referrer 를 받기 위한 BroadcastReceiver
 * meta-data 에 적힌 BroadcastReceiver 목록으로 같은 Broadcast 메시지를 전파해준다
 */
public class KGInstallReferrerReceiver extends BroadcastReceiver
{
    /**
     * Static, so it lasts for the process; an empty referrer or an exception before the end leaves
     * it false, and the next broadcast is handled again.
     */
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

            // meta-data 의 BroadcastReceiver 목록 로드
            ActivityInfo activityInfo = context.getPackageManager()
                .getReceiverInfo(new ComponentName(context, KGInstallReferrerReceiver.class), PackageManager.GET_META_DATA);

            // 다른 BroadcastReceiver 로 referrer 전파
            if (activityInfo != null && activityInfo.metaData != null)
            {
                Bundle metaData = activityInfo.metaData;
                Set<String> keys = metaData.keySet();

                for (String key : keys)
                {
                    String receiverClassName = metaData.getString(key);

                    try
                    {
                        // Each meta-data value is used as a fully qualified class name and built
                        // with its no-argument constructor; a bad entry throws here and is skipped
                        // without stopping the loop.
                        Class<?> receiverClass = Class.forName(receiverClassName);
                        BroadcastReceiver receiver = (BroadcastReceiver)receiverClass.newInstance();

                        receiver.onReceive(context, intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            referrerHandled = true;
        }
        catch (Exception e)
        {
        }
    }
}
