/*
 * Copies plain text to the system clipboard, picking the clipboard API by platform level; a null
 * context does nothing.
 */
package com.teltarix.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtil {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(Context context, String label, String value) {
        if (context == null) {
            return;
        }

        // Greater than GINGERBREAD_MR1 means API 11 and up, where ClipData carries the label.
        // Older releases use android.text.ClipboardManager, which takes only the text, so the
        // label is dropped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, value);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
        }
    }
}
