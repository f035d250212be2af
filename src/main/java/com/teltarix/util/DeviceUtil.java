/*
 * Reads device state for notification permission and the advertising ID. Both methods turn any
 * exception into a neutral answer, false or an empty string, so callers never get an exception or
 * null from them.
 */
package com.teltarix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.teltarix.KGLogger;

public final class DeviceUtil {

    /**
     * On API 26 and up the app-wide switch is checked first, then the channel: an empty channelId
     * gives false, an unknown channel gives true, and a channel at IMPORTANCE_NONE gives false.
     * Below 26, channelId is ignored and only the app-wide switch counts.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                if (!notificationManagerCompat.areNotificationsEnabled()) {
                    return false;
                }

                if (!TextUtils.isEmpty(channelId)) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                    if (notificationChannel == null) {
                        return true;
                    } else {
                        if (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAdvertisingId(Context context) {
        try {
            // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread; the
            // catch below turns that into an empty string, so this needs a background thread to
            // return a real ID.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // When the user has limited ad tracking, the ID isn't read and an empty string comes
            // back, the same as for a missing ID or an error.
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                String advertisingId = info.getId();
                KGLogger.debug("DeviceUtil", "advertisingId: " + advertisingId);
                if (advertisingId == null) {
                    KGLogger.error("DeviceUtil", "advertisingId is null");
                    return "";
                } else {
                    return advertisingId;
                }
            } else {
                KGLogger.error("DeviceUtil", "AdvertisingIdClient.Info is null or not allow");
                return "";
            }
        } catch (Exception e) {
            KGLogger.error("DeviceUtil", e.toString(), e);
            return "";
        }
    }
}
