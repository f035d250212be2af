/*
 * Adds a home-screen shortcut once its icon image has loaded. The image loader calls
 * onLoadingComplete with the bitmap, and the shortcut opens url with ACTION_VIEW under label.
 * Before Android O it broadcasts the legacy launcher install intent, and from O on it asks
 * ShortcutManager to pin the shortcut. Start, failure and cancel events are ignored, so a failed
 * load adds no shortcut.
 */
package com.teltarix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ShortcutCallback implements ImageLoadingListener {
    final String url;
    final String label;
    final Activity activity;

    public ShortcutCallback(String url, String label, Activity activity) {
        this.url = url;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // The legacy broadcast carries the target intent, the name and a 144 by 144 scaled icon as
        // extras. Setting duplicate to false asks the launcher not to add a second copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, installIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(bitmap, 144, 144, true));
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            activity.sendBroadcast(shortcutIntent);
        } else {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            // When the launcher cannot pin shortcuts, nothing happens and no error is reported.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // label also serves as the shortcut id, so two shortcuts with the same label share
                // one id.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(activity, label)
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        .build();
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                // The result intent becomes an immutable broadcast PendingIntent, which the system
                // sends once the user pins the shortcut.
                PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        }
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {

    }
}
