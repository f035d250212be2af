/*
 * Keeps invite data in the "InviteData" preferences group through PrefsStore: one referrer string,
 * written by the install-referrer receivers, and one flag per invited player id under the key
 * "playerId_" plus that id.
 */
package com.teltarix.invite;

import android.content.Context;

import com.teltarix.util.PrefsStore;

public class InviteStorage
{
    public static void saveReferrer(Context context, String referrer)
    {
        PrefsStore.putString(context, "InviteData", "referrer", referrer);
    }

    public static String loadReferrer(Context context)
    {
        return PrefsStore.getString(context, "InviteData", "referrer", "");
    }

    public static void clearReferrer(Context context)
    {
        PrefsStore.remove(context, "InviteData", "referrer");
    }

    public static void markPlayerInvited(Context context, String playerId)
    {
        PrefsStore.putString(context, "InviteData", "playerId_" + playerId, "true");
    }

    public static boolean isPlayerInvited(Context context, String playerId)
    {
        // A player never marked reads as "false"; the case-insensitive check means any casing of
        // "true" counts.
        String value = PrefsStore.getString(context, "InviteData", "playerId_" + playerId, "false");

        if (value.equalsIgnoreCase("true"))
            return true;

        return false;
    }
}
