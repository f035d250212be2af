/*
 * Manages the device push token and talks to push endpoints. getPushToken reads a token cached in
 * preferences and, if there is none, asks Firebase and caches a non-empty answer through
 * saveToken. registerToken sends that token to the push manager first and falls back to the player
 * profile only when that fails. sendByPlayerIds forwards caller parameters to a send endpoint.
 * Every network method turns a thrown exception into a KGResult with code 4001 instead of
 * throwing. All of them read the CoreManager singleton, so it must be set up before use.
 */
package com.teltarix.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;
import com.teltarix.core.CoreManager;
import com.teltarix.core.LocaleManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PushService
{
    public static Context context;

    /**
     * Stores under the same preferences name and key that getPushToken reads. CoreManager's
     * activity serves as the Context, so it must be non-null by then.
     */
    protected static void saveToken(String token)
    {
        PrefsStore.putString(CoreManager.getInstance().activity, "firebase_iid", "firebase_iid", token);
    }

    public static String getPushToken()
    {
        String token = PrefsStore.getString(CoreManager.getInstance().activity, "firebase_iid", "firebase_iid", null);

        // No cached token: ask Firebase and cache a non-empty result.
        if(TextUtils.isEmpty(token)) {
            try {
                String newToken = FirebaseInstanceId.getInstance().getToken();

                if(!TextUtils.isEmpty(newToken)) {
                    saveToken(newToken);
                    return newToken;
                }
            }
            catch(RuntimeException e) {
                return "";
            }
        }

        // Reached when a token was cached, or when Firebase returned nothing. In that second case
        // the cached value itself (null or empty) is returned, whereas a Firebase RuntimeException
        // yields "".
        return token;
    }

    public static KGResult<Void> sendByPlayerIds(Map<String, Object> params)
    {
        KGLogger.debug("PushService", "sendByPlayerIds: " + params);

        try {
            ServerRequest request = new ServerRequest(PushUrls.sendByPlayerIdsUrl);
            // Every caller entry goes into the request body unchanged. No app, player or device
            // fields are added here, unlike in registerWithPushServer.
            request.putAllBody(params);

            ServerResult result = ServerClient.request(request);

            // A server failure is passed through as-is, so the caller sees its code and
            // description.
            if(!result.isSuccess())
                return KGResult.ofResult(result);

            return KGResult.success();
        }
        catch(Exception e) {
            KGLogger.error("PushService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    public static KGResult<Void> registerToken(String pushToken)
    {
        try {
            KGResult pushServerResult = registerWithPushServer(pushToken);
            KGLogger.info("PushService", "pushServerResult: " + pushServerResult);

            // A push server failure is only logged, and then the profile update is tried, so
            // success from either one counts as success. Only when both fail is the profile
            // failure returned, and the push server's error is dropped.
            if(!pushServerResult.isSuccess()) {
                KGResult profileServerResult = registerWithProfile(pushToken);
                KGLogger.info("PushService", "profileServerResult: " + profileServerResult);

                if(!profileServerResult.isSuccess())
                    return KGResult.ofResult(profileServerResult);
            }

            return KGResult.success();
        }
        catch(Exception e) {
            KGLogger.error("PushService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    private static KGResult<Void> registerWithPushServer(String pushToken)
    {
        try {
            ServerRequest request = new ServerRequest(PushUrls.registerTokenUrl);
            // The body is built from CoreManager's config and current player plus device details,
            // so the player must be known before this call.
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("os", "android");
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("deviceId", SystemInfo.getDeviceGuid());
            request.putBody("country", SystemInfo.getDeviceId());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("timezoneOffset", LocaleManager.getTimeZoneOffset());
            request.putBody("pushToken", pushToken);

            ServerResult result = ServerClient.request(request);

            if(!result.isSuccess())
                return KGResult.ofResult(result);

            return KGResult.success();
        }
        catch(Exception e) {
            KGLogger.error("PushService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    /**
     * Sends only the token and device GUID, and returns updatePlayer's result unchanged.
     */
    private static KGResult<Void> registerWithProfile(String pushToken)
    {
        try {
            KGLogger.info("PushService", "registerPushToken: " + pushToken);

            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("pushToken", pushToken);
            params.put("deviceId", SystemInfo.getDeviceGuid());

            return CoreManager.getInstance().localPlayer.updatePlayer(params);
        }
        catch(Exception e) {
            KGLogger.error("PushService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static class PushUrls
    {
            /**
             * These addresses are public and non-final. They are read at call time, so reassigning
             * one changes where the next send or register goes.
             */
            public static String sendByPlayerIdsUrl = "push_instance://v2/push/sendByPlayerIds";
            public static String registerTokenUrl = "push_manager://v3/token/register";
    }
}
