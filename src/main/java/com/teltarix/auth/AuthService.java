/*
 * Builds the bodies of auth server calls and reads the server's replies. The login builders only
 * return a ServerRequest wrapped in KGResult for the caller to send. The pause, logout, connect
 * and refresh calls send through ServerClient.request themselves and wrap the reply with
 * KGResult.ofResult. Most builders read the static context and config and add shared device and
 * app fields through addCommonParams. Server paths come from Settings, whose IdP tables map an IdP
 * code to a path. In the methods that catch exceptions, the exception becomes code 4001 with the
 * exception text as the description.
 */
package com.teltarix.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;
import com.teltarix.config.ConfigurationData;
import com.teltarix.core.LocaleManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.invite.InviteStorage;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.threading.SdkManager;
import com.teltarix.util.DeviceUtil;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.PhoneUtil;
import com.teltarix.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Zinny auth server API.
 */
public class AuthService {

    /**
     * Must be set before any request is built, because addCommonParams reads config and passes
     * context to the device utilities. A null config throws inside the try blocks, and the caller
     * gets a 4001 result.
     */
    public static Context context;
    public static ConfigurationData config;

    /**
     * The lowercase code string is what goes into the loginType body field. Token login always
     * sends AUTO.
     */
    public enum LoginType {
        AUTO("auto"),
        MANUAL("manual")
        ;
        private final String code;

        LoginType(String code) {
            this.code = code;
        }
    }

    /**
     * Mutable static tables shared by all callers. The IdP path lookups use exact map keys, while
     * addIdpParams compares codes ignoring case. The entries in commonParams are appended to every
     * request that goes through addCommonParams.
     */
    public static class Settings {

        public static final Map<String, String> idpLoginPaths = new LinkedHashMap<>();
        public static final Map<String, String> idpConnectPaths = new LinkedHashMap<>();
        public static final Map<String, Object> commonParams = new LinkedHashMap<>();

        /**
         * Default paths. They are public and non-final, so they can be replaced before requests
         * are built.
         */
        public static String zatLoginPath = "auth://v2/zat/login";
        public static String zatLogoutPath = "auth://v2/zat/logout";
        public static String zatPausePath = "auth://v2/zat/pause";
        public static String zatRefreshPath = "auth://v2/zat/refreshToken";

    }

    /**
     * Returns the request without sending it. Login data that is null, has no token or whose token
     * counts as expired is rejected with 3002 before any field is read.
     */
    public static KGResult<ServerRequest> getZatLoginRequest(LoginData loginData, boolean resume) {
        KGLogger.debug("AuthService", "getZatLoginRequest: " + loginData);

        try {
            if (!isLoginDataValid(loginData)) {
                KGLogger.error("AuthService", "loginData is invalid");

                return KGResult.ofCodeAndDesc(3002, "loginData is invalid");
            }

            LoginData.ZinnyAccessToken zat = loginData.getZatToken();

            ServerRequest request = new ServerRequest(Settings.zatLoginPath);
            request.putBody("zat", zat.zat);
            request.putBody("playerId", loginData.getPlayerId());
            request.putBody("loginType", LoginType.AUTO.code);
            request.putBody("resume", resume);

            addCommonParams(request);

            return KGResult.successWith(request);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * A null account gives 3002, and a code missing from idpLoginPaths gives 4000. A null
     * loginType throws from the logging line, which sits outside the try.
     */
    public static KGResult<ServerRequest> getIdpLoginRequest(IdpAccount account, LoginType loginType, boolean resume) {
        KGLogger.debug("AuthService", "getIDPLoginRequest: " + account + " : " + loginType.code);

        try {
            if (account == null) {
                KGLogger.error("AuthService", "account is null");

                return KGResult.ofCodeAndDesc(3002, "account is null");
            }

            String path = Settings.idpLoginPaths.get(account.getIdpCode());

            if (path == null) {
                KGLogger.error("AuthService", "invalid idp code: " + account);

                return KGResult.ofCodeAndDesc(4000, "invalid idp code: " + account);
            }

            ServerRequest request = new ServerRequest(path);
            request.putBody("idpId", account.getUserId());
            request.putBody("accessToken", account.getAccessToken());
            request.putBody("loginType", loginType.code);
            request.putBody("resume", resume);

            addCommonParams(request);
            addIdpParams(request, account);

            // The stored referrer is added only on manual login, and only when it is non-empty.
            if (loginType == LoginType.MANUAL) {
                String referrer = InviteStorage.loadReferrer(context);
                KGLogger.verbose("AuthService", "referrer: " + referrer);

                if (!TextUtils.isEmpty(referrer)) {
                    request.putBody("referrer", referrer);
                }
            }

            return KGResult.successWith(request);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * A null result gives 2001. A successful reply must have content holding the player, zat and
     * zatExpiryTime keys and a non-empty player id, or the result is 2003 with the reply text.
     */
    public static KGResult<LoginData> handleLoginResult(ServerResult serverResult) {
        KGLogger.debug("AuthService", "handleLoginResult: " + serverResult);

        if (serverResult == null) {
            return KGResult.ofCode(2001);
        }

        if (serverResult.isSuccess()) {
            JSONObject content = serverResult.getContent();

            if (content == null) {
                return KGResult.ofCodeAndDesc(2003, serverResult.toString());
            }

            if (!content.containsKey("player")) {
                return KGResult.ofCodeAndDesc(2003, serverResult.toString());
            }

            if (!content.containsKey("zat")) {
                return KGResult.ofCodeAndDesc(2003, serverResult.toString());
            }

            if (!content.containsKey("zatExpiryTime")) {
                return KGResult.ofCodeAndDesc(2003, serverResult.toString());
            }

            LoginData loginData = new LoginData(content);

            if (TextUtils.isEmpty(loginData.getPlayerId())) {
                return KGResult.ofCodeAndDesc(2003, serverResult.toString());
            }

            return KGResult.successWith(loginData);
        }

        // A failed reply keeps the server's code and description. If content is present it is
        // still wrapped as LoginData, so callers can read fields from the error reply.
        JSONObject content = serverResult.getContent();

        if (content != null) {
            LoginData loginData = new LoginData(content);

            return KGResult.of(serverResult.getCode(), serverResult.getDesc(), loginData);
        }

        return KGResult.ofCodeAndDesc(serverResult.getCode(), serverResult.getDesc());
    }

    /**
     * Fills the body by hand with a subset of the common fields plus the player id and the current
     * token. The login data comes from AuthDataManager, not from an argument.
     */
    public static KGResult<Void> pauseSession() {
        try {
            KGLogger.debug("AuthService", "pause");

            ServerRequest request = new ServerRequest(Settings.zatPausePath);

            LoginData loginData = AuthDataManager.getLoginData();
            LoginData.ZinnyAccessToken zat = loginData.getZatToken();

            request.putBody("appId", config.getAppId());
            request.putBody("appSecret", config.getAppSecret());
            request.putBody("playerId", loginData.getPlayerId());
            request.putBody("appVer", config.getAppVersion());
            request.putBody("sdkVer", SdkManager.getSdkVersion());
            request.putBody("os", "android");
            request.putBody("market", config.getMarket());
            request.putBody("deviceId", SystemInfo.getDeviceGuid());
            request.putBody("zat", zat.zat);

            ServerResult result = ServerClient.request(request);

            return KGResult.ofResult(result);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<Void> logoutRequest() {
        try {
            KGLogger.debug("AuthService", "logout");

            ServerRequest request = new ServerRequest(Settings.zatLogoutPath);

            LoginData loginData = AuthDataManager.getLoginData();

            // With no stored login data it returns success without contacting the server.
            if (loginData == null) {
                return KGResult.success();
            }

            LoginData.ZinnyAccessToken zat = loginData.getZatToken();

            request.putBody("appId", config.getAppId());
            request.putBody("appSecret", config.getAppSecret());
            request.putBody("playerId", loginData.getPlayerId());
            request.putBody("appVer", config.getAppVersion());
            request.putBody("sdkVer", SdkManager.getSdkVersion());
            request.putBody("os", "android");
            request.putBody("market", config.getMarket());
            request.putBody("deviceId", SystemInfo.getDeviceGuid());
            request.putBody("zat", zat.zat);

            ServerResult result = ServerClient.request(request);

            return KGResult.ofResult(result);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * An empty playerId or a null account gives 4000. The path comes from idpConnectPaths, a
     * separate table from the login paths, so a code that is valid for login may be unknown here.
     */
    public static KGResult<Void> connectRequest(String playerId, IdpAccount account) {
        try {
            KGLogger.debug("AuthService", "connect: " + account);

            if (TextUtils.isEmpty(playerId)) {
                return KGResult.ofCodeAndDesc(4000, "playerId is null");
            }

            if (account == null) {
                return KGResult.ofCodeAndDesc(4000, "account is null");
            }

            String path = Settings.idpConnectPaths.get(account.getIdpCode());

            if (path == null) {
                KGLogger.error("AuthService", "invalid idp code: " + account);

                return KGResult.ofCodeAndDesc(4000, "invalid idp code: " + account);
            }

            ServerRequest request = new ServerRequest(path);

            addCommonParams(request);
            addIdpParams(request, account);

            // These are put after the common and IdP parameters. Unlike the login request, this
            // one also sends idpCode.
            request.putBody("playerId", playerId);
            request.putBody("idpId", account.getUserId());
            request.putBody("idpCode", account.getIdpCode());
            request.putBody("accessToken", account.getAccessToken());

            ServerResult result = ServerClient.request(request);

            return KGResult.ofResult(result);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Sends the current token and player id and returns only the new token. It does not store it;
     * putZatToken on LoginData is what writes these keys.
     */
    static KGResult<LoginData.ZinnyAccessToken> refreshZat(LoginData loginData) {
        try {
            KGLogger.debug("AuthService", "refreshZat: " + loginData);

            LoginData.ZinnyAccessToken zat = loginData.getZatToken();

            ServerRequest request = new ServerRequest(Settings.zatRefreshPath);
            addCommonParams(request);

            request.putBody("zat", zat.zat);
            request.putBody("playerId", loginData.getPlayerId());

            ServerResult result = ServerClient.request(request);

            // A failed reply is returned as is, before content is read.
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }

            JSONObject content = result.getContent();

            if (!content.containsKey("zat")) {
                return KGResult.ofCodeAndDesc(2003, result.toString());
            }

            if (!content.containsKey("zatExpiryTime")) {
                return KGResult.ofCodeAndDesc(2003, result.toString());
            }

            // zat must arrive as a String and zatExpiryTime as a Long. A value of another type,
            // such as an Integer, throws ClassCastException, which the catch below turns into
            // 4001.
            LoginData.ZinnyAccessToken accessToken = new LoginData.ZinnyAccessToken((String)content.get("zat"), (Long)content.get("zatExpiryTime"));

            return KGResult.successWith(accessToken);
        } catch (Exception e) {
            KGLogger.debug("AuthService", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Returns false, after logging the reason, for null data, an empty token string or a token
     * that isExpired reports as expired.
     */
    public static boolean isLoginDataValid(LoginData loginData) {
        if (loginData == null) {
            KGLogger.error("AuthService", "loginData is null");

            return false;
        }

        LoginData.ZinnyAccessToken zat = loginData.getZatToken();

        if (zat == null) {
            KGLogger.error("AuthService", "ZinnyAccessToken is null");

            return false;
        }

        if (zat.isExpired()) {
            KGLogger.error("AuthService", "ZinnyAccessToken is expired");

            return false;
        }

        return true;
    }

    /**
     * Checks only the login path table, not idpConnectPaths.
     */
    public static boolean isIdpCodeValid(String code) {
        return Settings.idpLoginPaths.containsKey(code);
    }

    /**
     * clientTime is the device clock in milliseconds at build time. The shared
     * Settings.commonParams entries are added after all the fixed fields.
     */
    private static void addCommonParams(ServerRequest request) {
        request.putBody("appId", config.getAppId());
        request.putBody("appSecret", config.getAppSecret());
        request.putBody("appVer", config.getAppVersion());
        request.putBody("market", config.getMarket());
        request.putBody("country", SystemInfo.getDeviceId());
        request.putBody("lang", SystemInfo.getSystemInfo());
        request.putBody("sdkVer", SdkManager.getSdkVersion());
        request.putBody("telecom", PhoneUtil.getTelecom(context));
        request.putBody("deviceModel", Build.BRAND + " " + Build.MODEL);
        request.putBody("os", "android");
        request.putBody("osVer", Build.VERSION.RELEASE);
        request.putBody("network", NetworkUtil.getNetworkType(context));
        request.putBody("deviceId", SystemInfo.getDeviceGuid());
        request.putBody("clientTime", System.currentTimeMillis());
        request.putBody("timezoneOffset", LocaleManager.getTimeZoneOffset());

        // advertising id
        try {
            // Only a RuntimeException from the lookup is caught and logged, and the request then
            // goes on without the id. An empty id is skipped, and a non-empty id is sent under
            // both adid and whiteKey.
            String adid = DeviceUtil.getAdvertisingId(context);
            if (adid.equals("") == false) {
                request.putBody("adid", adid);
                request.putBody("whiteKey", adid);
            }
        } catch (RuntimeException re) {
            KGLogger.debug("AuthService", "DeviceUtil.getAdvertisingId RuntimeException: " + re.toString());
        }

        // common params
        request.putAllBody(Settings.commonParams);
    }

    /**
     * Adds fields read from the account for particular IdP codes, compared ignoring case; any
     * other code adds nothing. The first two branches exclude each other, and the later checks are
     * independent.
     */
    private static void addIdpParams(ServerRequest request, IdpAccount account) {
        if ("kakao1".equalsIgnoreCase(account.getIdpCode())) {
            request.putBody("kakaoClientId", account.get("kakaoClientId"));
            request.putBody("kakaoSdkVer", account.get("kakaoSdkVer"));
        } else if ("kakao2".equalsIgnoreCase(account.getIdpCode())) {
            request.putBody("serviceUserId", account.get("serviceUserId"));
            request.putBody("uuid", account.get("uuid"));
        }

        if ("zd3".equalsIgnoreCase(account.getIdpCode())) {
            request.putBody("serialNo", "android");
        }

        // network and deviceModel were already set by addCommonParams, which both callers run
        // first. Here they are put again, with the model alone and no brand.
        if ("duribunDevice".equalsIgnoreCase(account.getIdpCode())) {
            request.putBody("network", account.get("network"));
            request.putBody("deviceModel", Build.MODEL);
        }

        if ("googleplaygame".equalsIgnoreCase(account.getIdpCode())) {
            request.putBody("authorizationCode", account.get("authorizationCode"));
        }
    }

}
