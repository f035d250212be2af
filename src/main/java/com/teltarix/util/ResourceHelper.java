/*
 * Static helpers for string resources, by id or by resource name, and for inflating layouts.
 */
package com.teltarix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ResourceHelper {
    /**
     * The string resource, formatted with args when any are given.
     */
    public static String getString(Context context, int resId, Object... args) {
        // With no args the string is returned as stored, so a literal percent sign in it is never
        // run through the formatter.
        if (args == null || args.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, args);
    }

    /**
     * Same as getString(Context, int, Object...), looking the string up by its resource name.
     */
    public static String getString(Context context, String name, Object... args) {
        // getIdentifier returns 0 for an unknown name, and looking up id 0 then throws
        // Resources.NotFoundException.
        return getString(context, context.getResources().getIdentifier(name, "string", context.getPackageName()), args);
    }

    public static View inflateView(Context context, int layoutId) {
        // With no parent the view comes back unattached, and its root layout parameters are not
        // applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
