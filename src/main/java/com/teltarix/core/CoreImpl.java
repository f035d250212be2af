/*
 * Runs the SDK lifecycle for the host app. start runs a one-time initialize, which maps endpoint
 * paths, loads configuration, starts core services, resolves country and connection type, loads
 * the infodesk and tries auto-login; startImpl then acts on the infodesk, version warnings and the
 * auto-login outcome. resume and pause follow the activity lifecycle, and resume repeats
 * auto-login after a pause when a session exists. All state is static and shared: initialized sits
 * under initLock, starting under stateLock, and paused, account, autoLoginResult and
 * pendingActivityResult have no lock. Activity results are held in pendingActivityResult and
 * replayed once at the end of startImpl.
 */
package com.teltarix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.auth.AuthImpl;
import com.teltarix.auth.AuthService;
import com.teltarix.auth.LoginData;
import com.teltarix.auth.agreement.AgreementApi;
import com.teltarix.auth.agreement.AgreementManager;
import com.teltarix.config.ConfigLoader;
import com.teltarix.config.ConfigurationData;
import com.teltarix.config.DeepLinkConfig;
import com.teltarix.config.ServerTypeResolver;
import com.teltarix.coupon.CouponApi;
import com.teltarix.delivery.DeliveryService;
import com.teltarix.idp.IdpAccount;
import com.teltarix.idp.IdpAuthManager;
import com.teltarix.idp.IdpAuthManager.AuthHandlerRegistry;
import com.teltarix.idp.IdpSessionChecker;
import com.teltarix.infodesk.InfodeskData;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.infodesk.InfodeskManager;
import com.teltarix.leaderboard.LeaderboardApi;
import com.teltarix.log.EventLogger;
import com.teltarix.log.LogBucketService;
import com.teltarix.log.LogConfigurator;
import com.teltarix.log.LogState;
import com.teltarix.log.PlayerLogManager;
import com.teltarix.permission.ContentChecker;
import com.teltarix.permission.DialogHelper;
import com.teltarix.permission.DialogOkListener;
import com.teltarix.permission.ImageLoaderHelper;
import com.teltarix.player.LocalPlayerManager;
import com.teltarix.player.PlayerListApi;
import com.teltarix.presence.PresenceInitializer;
import com.teltarix.promotion.PromotionService;
import com.teltarix.promotion.UrlPromotionManager;
import com.teltarix.push.PushAlarmScheduler;
import com.teltarix.push.PushService;
import com.teltarix.server.AgreementService;
import com.teltarix.server.PresenceService;
import com.teltarix.server.geo.GeoService;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.threading.SdkManager;
import com.teltarix.util.AppVersionUtil;
import com.teltarix.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoreImpl {

    /**
     * Two separate locks: initLock guards only initialized and stateLock guards only starting, so
     * checking one flag never waits on the other.
     */
    private static final Object initLock = new Object();
    private static final Object stateLock = new Object();

    /**
     * Becomes true only at the end of a fully successful initialize; nothing in this class sets it
     * back to false, not even onLogout.
     */
    private static boolean initialized = false;
    /**
     * True while start or the logged-in branch of resume is running. It makes a second start fail
     * with 4003 and makes onActivityResult store results instead of handling them.
     */
    private static boolean starting = false;
    /**
     * Set by pause and by start's already-initialized path, and never cleared here. Until it is
     * first set, resume returns success without doing anything.
     */
    private static boolean paused = false;

    /**
     * Holds the last activity passed to initialize, even if initialization then fails; the
     * no-argument handleInfodesk uses it.
     */
    private static Activity currentActivity;
    private static ConfigurationData configuration;
    /**
     * IdP account found during initialize. Auto-login is tried only when it is non-null, and
     * startImpl passes it to handleLoginResult.
     */
    private static IdpAccount account;
    /**
     * Outcome of initialize's auto-login, read later by startImpl; it stays null when there was no
     * account, and onLogout clears it.
     */
    private static KGResult<LoginData> autoLoginResult;
    /**
     * Holds at most one deferred activity result; a newer one replaces it. startImpl's finally
     * block always clears it.
     */
    private static ActivityResultData pendingActivityResult = null;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns 4000 for a null activity. If already initialized, it only passes the activity to
     * CoreManager. Otherwise it runs the full setup, where any early failure returns without
     * marking initialized, so a later start tries again from the beginning. Exceptions become 4001
     * with the exception text.
     */
    private static KGResult<Void> initialize(Activity activity) {
        KGLogger.info("CoreImpl", "initialize SDK");

        if(activity == null) {
            return KGResult.ofCodeAndDesc(4000, "activity is null");
        }

        // Assigned before the initialized check, so start's re-entry call also updates the
        // activity that resume and handleInfodesk use.
        currentActivity = activity;

        if(isInitialized()) {
            CoreManager.getInstance().activity = activity;

            return KGResult.success();
        }

        KGLogger.info("CoreImpl", "useDefaultCountry");

        LocaleManager.enableCountryCache();

        try {
            // Regist Auth Handler
            AuthHandlerRegistry.register(KGIdpProfile.KGIdpCode.Guest.value, "com.teltarix.idp.KGDevice3Auth");
            AuthHandlerRegistry.register(KGIdpProfile.KGIdpCode.Kakao.value, "com.teltarix.idp.KGKakao2Auth");
            AuthHandlerRegistry.register(KGIdpProfile.KGIdpCode.Facebook.value, "com.teltarix.idp.KGFacebookAuth");
            AuthHandlerRegistry.register(KGIdpProfile.KGIdpCode.Google.value, "com.teltarix.idp.KGGoogleAuth");

            // Regist URLS
            AuthService.Settings.zatLoginPath = "auth://v3/zat/login";
            AuthService.Settings.zatLogoutPath = "auth://v3/zat/logout";
            AuthService.Settings.zatPausePath = "auth://v3/zat/pause";
            AuthService.Settings.zatRefreshPath = "auth://v3/zat/refreshToken";

            AuthService.Settings.idpLoginPaths.put(KGIdpProfile.KGIdpCode.Guest.value, "auth://v3/auth/loginZinnyDevice3");
            AuthService.Settings.idpLoginPaths.put(KGIdpProfile.KGIdpCode.Kakao.value, "auth://v3/auth/loginKakao");
            AuthService.Settings.idpLoginPaths.put(KGIdpProfile.KGIdpCode.Facebook.value, "auth://v3/auth/loginFacebook");
            AuthService.Settings.idpLoginPaths.put(KGIdpProfile.KGIdpCode.Google.value, "auth://v3/auth/loginGoogle");

            // There is no connect path for the Guest code, so the connect registrations below
            // cover only the other three providers.
            AuthService.Settings.idpConnectPaths.put(KGIdpProfile.KGIdpCode.Kakao.value, "auth://v3/connect/kakao");
            AuthService.Settings.idpConnectPaths.put(KGIdpProfile.KGIdpCode.Facebook.value, "auth://v3/connect/facebook");
            AuthService.Settings.idpConnectPaths.put(KGIdpProfile.KGIdpCode.Google.value, "auth://v3/connect/google");

            // The Delivery URL fields are assigned here and then used as registration keys in the
            // message block below.
            DeliveryService.urls.getUnreadMessageCountUrl = "delivery://v3/message/getUnreadMessageCount";
            DeliveryService.urls.getMessagesUrl = "delivery://v3/message/getMessages";
            DeliveryService.urls.markAsReadUrl = "delivery://v3/message/markAsRead";
            DeliveryService.urls.deleteMessagesUrl = "delivery://v3/message/deleteMessages";

            LocalPlayerManager.urls.cancelForRemoveUrl = "v3/player/cancelForRemove";

            LogConfigurator.urls.sdkBasicLogUrl = "v3/log/writeSdkBasicLog";

            PlayerLogManager.urls.summaryLogPath = "v3/log/writeSummaryLog";
            PlayerLogManager.urls.updateGameDataPath = "v3/player/updateGameData";

            LogState.LogActionNames.actionName = "v3/log/writeActionLog";

            /*
             * Register Assemble API
             */
            OpenApiService.registerApiUrl(AuthService.Settings.zatLoginPath, "v3/zat/login");
            OpenApiService.registerApiUrl(AuthService.Settings.zatLogoutPath, "v3/zat/logout");
            OpenApiService.registerApiUrl(AuthService.Settings.zatPausePath, "v3/zat/pause");
            OpenApiService.registerApiUrl(AuthService.Settings.zatRefreshPath, "v3/zat/refresh");

            OpenApiService.registerApiUrl(AuthService.Settings.idpLoginPaths.get(KGIdpProfile.KGIdpCode.Guest.value), "v3/auth/loginDevice");
            OpenApiService.registerApiUrl(AuthService.Settings.idpLoginPaths.get(KGIdpProfile.KGIdpCode.Kakao.value), "v3/auth/loginKakao");
            OpenApiService.registerApiUrl(AuthService.Settings.idpLoginPaths.get(KGIdpProfile.KGIdpCode.Facebook.value), "v3/auth/loginFacebook");
            OpenApiService.registerApiUrl(AuthService.Settings.idpLoginPaths.get(KGIdpProfile.KGIdpCode.Google.value), "v3/auth/loginGoogle");

            OpenApiService.registerApiUrl(AuthService.Settings.idpConnectPaths.get(KGIdpProfile.KGIdpCode.Kakao.value), "v3/account/connectKakao");
            OpenApiService.registerApiUrl(AuthService.Settings.idpConnectPaths.get(KGIdpProfile.KGIdpCode.Facebook.value), "v3/account/connectFacebook");
            OpenApiService.registerApiUrl(AuthService.Settings.idpConnectPaths.get(KGIdpProfile.KGIdpCode.Google.value), "v3/account/connectGoogle");

            OpenApiService.registerApiUrl(CouponApi.urls.useUrl, "v3/coupon/use");

            OpenApiService.registerApiUrl(GeoService.Endpoints.serverAddrPath, "v3/geo/serverAddr/get");
            OpenApiService.registerApiUrl(GeoService.Endpoints.countryPath, "v3/util/country/get");

            OpenApiService.registerApiUrl(DeliveryService.urls.getUnreadMessageCountUrl, "v3/message/getUnreadCount");
            OpenApiService.registerApiUrl(DeliveryService.urls.getMessagesUrl, "v3/message/getList");
            OpenApiService.registerApiUrl(DeliveryService.urls.markAsReadUrl, "v3/message/markAsRead");
            OpenApiService.registerApiUrl(DeliveryService.urls.deleteMessagesUrl, "v3/message/finish");

            OpenApiService.registerApiUrl(LeaderboardApi.urls.rankGetUrl, "v3/leaderboard/rank/get");
            OpenApiService.registerApiUrl(LeaderboardApi.urls.scoreGetListUrl, "v3/leaderboard/score/getList");
            OpenApiService.registerApiUrl(LeaderboardApi.urls.rankGetListUrl, "v3/leaderboard/rank/getList");
            OpenApiService.registerApiUrl(LeaderboardApi.urls.scoreReportUrl, "v3/leaderboard/score/report");
            OpenApiService.registerApiUrl(LeaderboardApi.urls.putPropertyUrl, "v3/leaderboard/putProperty");
            OpenApiService.registerApiUrl(LeaderboardApi.urls.scoreAccumulateUrl, "v3/leaderboard/score/accumulate");

            OpenApiService.registerApiUrl(LogConfigurator.urls.sdkBasicLogUrl, "v3/log/writeSdkBasicLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.itemLogUrl, "v3/log/writeItemLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.resourceLogUrl, "v3/log/writeResourceLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.appPlayerLogUrl, "v3/log/writePlayerLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.actionLogUrl, "v3/log/writeActionLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.networkLogUrl, "v3/log/writeNetworkLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.roundLogUrl, "v3/log/writeRoundLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.summaryLogUrl, "v3/log/writeSummaryLog");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.platformPlayerLogUrl, "DEPRECATED");
            OpenApiService.registerApiUrl(LogBucketService.LogUrls.appEventLogUrl, "DEPRECATED");

            OpenApiService.registerApiUrl(LocalPlayerManager.urls.updateUrl, "v3/player/update");
            OpenApiService.registerApiUrl(LocalPlayerManager.urls.getLocalUrl, "v3/player/getLocal");
            OpenApiService.registerApiUrl(LocalPlayerManager.urls.removeUrl, "v3/player/remove");
            OpenApiService.registerApiUrl(LocalPlayerManager.urls.waitForRemoveUrl, "v3/player/waitForRemove");

            OpenApiService.registerApiUrl(PlayerListApi.urls.getListUrl, "v3/player/getList");
            OpenApiService.registerApiUrl(PlayerListApi.urls.getListWithIdpIdUrl, "v3/player/getListWithIdpId");

            OpenApiService.registerApiUrl(AgreementApi.AgreementEndpoints.setAgreementUrl, "v3/player/setAgreement");
            OpenApiService.registerApiUrl(AgreementApi.AgreementEndpoints.getAgreementUrl, "v3/player/getAgreement");
            OpenApiService.registerApiUrl(AgreementApi.AgreementEndpoints.setPrivatePropertiesUrl, "DEPRECATED");

            OpenApiService.registerApiUrl(com.teltarix.player.ProfileApi.PlayerConfigHolder.appGetUrl, "v3/app/getInfo");

            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.initializeUrl, "v3/promotion/initialize");
            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.startingPopupUrl, "v3/promotion/getStartingPopups");
            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.endingPopupUrl, "v3/promotion/getEndingPopup");
            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.hiddenPromotionsUrl, "v3/promotion/getHiddenList");
            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.applyPromotionUrl, "v3/promotion/apply");
            OpenApiService.registerApiUrl(PromotionService.PromotionUrls.urlPromotionCheckUrl, "v3/promotion/checkUrlPromotion");

            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.setAgreementUrl, "v3/agreement/set");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.getAgreementForLoginUrl, "v3/agreement/getForLogin");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.getAgreementForConnectUrl, "v3/agreement/getForConnect");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.capriTokenUrl, "v3/token/capri/getInfo");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.updateAdidUrl, "v3/adid/update");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.checkPlusFriendUrl, "v3/plusFriend/check");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.addPlusFriendUrl, "v3/plusFriend/add");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.sendMessageUrl, "v3/talk/message/send");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.getRecommendFriendUrl, "v3/talk/recommend/friend/get");
            OpenApiService.registerApiUrl(AgreementService.AgreementUrls.sendRecommendMessageUrl, "v3/talk/recommend/friend/sendMessage");

            OpenApiService.registerApiUrl(PushService.PushUrls.sendByPlayerIdsUrl, "v3/push/offline/send");
            OpenApiService.registerApiUrl(PushService.PushUrls.registerTokenUrl, "v3/push/token/register");

            OpenApiService.registerApiUrl(PresenceService.PresenceUrls.heartbeatUrl, "NOTUSED");

            // Only a warning is logged for a target API level below 26; initialization goes on
            // either way.
            int apiLevel = AppVersionUtil.getTargetApiLevel(activity);
            if(apiLevel < 26) {
                KGLogger.warning("CoreImpl", "[ Your Target API Level(" + apiLevel + ") is Lower than 26. ]\n" +
                        "\n" +
                        "Google Play Console will require that apps target a recent API level:\n" +
                        "* August 2018: New apps required to target API level 26 (Android 8.0) or higher.\n" +
                        "* November 2018: Updates to existing apps required to target API level 26 or higher.");
            }

            // This literal is also the lookup key for the warningSDK map in startImpl, so both
            // must change together.
            SdkManager.setSdkVersion("3.8.4");

            // A failed config load ends initialization here, after the static paths above are
            // already set.
            KGResult<ConfigurationData> loadConfigResult = ConfigLoader.loadConfig(activity);

            if(!loadConfigResult.isSuccess()) {
                KGLogger.error("CoreImpl", "loadConfigResult is failed");
                return KGResult.ofResult(loadConfigResult);
            }

            // A config already held by CoreManager wins over the one just loaded, although the
            // load must still succeed. If that config lacks serverInfo, one is derived from its
            // serverType and a new ConfigurationData is built from the updated map.
            if(CoreManager.getInstance().config != null) {
                configuration = CoreManager.getInstance().config;

                if(!configuration.hasProperty("serverInfo")) {
                    Map<String, Object> properties = configuration.getProperties();
                    properties.put("serverInfo", ConfigLoader.serverInfo((String) properties.get("serverType")));
                    configuration = new ConfigurationData(properties);
                }
            } else {
                configuration = loadConfigResult.getContent();
            }

            KGLogger.debug("CoreImpl", "Server Type: " + configuration.getValue("serverType"));

            // Load AsyncTask on the UI thread so that later tasks are bound to the main looper
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if(Build.VERSION.SDK_INT <= 15) {
                            try {
                                Class.forName("android.os.AsyncTask");
                            } catch(Throwable ignored) {}
                        }

                        AsyncTaskHelper.execute(new AsyncTask<Object, Integer, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {}

                            @Override
                            protected void onPreExecute() {}
                        });
                    } catch(Throwable ignored) {}
                }
            });

            final ConfigurationData config = configuration;

            /*
             * Update instance member variable
             */
            AuthImpl.registerCallbacks();

            AgreementManager.activity = activity;
            AgreementManager.serverType = config.getServerType();

            ContentChecker.serverType = config.getServerType();

            InfodeskManager.serverType = config.getServerType();

            UrlPromotionManager.initialize(config);

            PushAlarmScheduler.schedule();

            ImageLoaderHelper.init(activity);

            PresenceInitializer.init(activity);

            AgreementService.context = activity;

            // The init result is checked only after the country lookup, so the country code is
            // fetched and logged even when init has failed.
            KGResult<Void> initResult = CoreManager.getInstance().init(activity, configuration);

            KGLogger.debug("CoreImpl", "initResult: " + initResult);

            // A null country code is treated as a network failure and ends initialization with
            // code 1001.
            String country = LocaleManager.getCountryCode(activity, true);

            KGLogger.debug("CoreImpl", "First check country code: " + country);

            if(!initResult.isSuccess()) {
                KGLogger.error("CoreImpl", "initResult is failed: " + initResult);
                return KGResult.ofResult(initResult);
            }

            /*
             * Get CountryCode
             */
            if(country == null) {
                KGLogger.error("CoreImpl", "Network failure on getting CountryCode!");
                return KGResult.ofCode(1001);
            }

            // Builds the preference key from the server type plus a suffix. For example, server
            // type "qa" with suffix "sandbox" gives "qa_sandbox", while a suffix equal to the LIVE
            // value, ignoring case, leaves plain "qa".
            String connectionTypeKey = config.getServerType();
            String serverName = ServerTypeResolver.resolveSuffix(config);
            if(!ConfigurationData.KGServerType.LIVE.value.equalsIgnoreCase(serverName)) {
                connectionTypeKey += "_" + serverName;
            }

            // Reads a stored flag from the "SeverConnectionType" preference group under that key,
            // defaulting to false; it sets the connection type before the infodesk is loaded.
            boolean isHttpConnection = PrefsStore.getBoolean(activity, "SeverConnectionType", connectionTypeKey, false);
            KGLogger.info("ConnectionManager", "isHttpConnection : " + connectionTypeKey+" : "+isHttpConnection);

            ConnectionTypeManager.setConnectionType(activity, configuration, isHttpConnection);

            // The infodesk is loaded only when CoreManager does not already hold one; a load
            // failure ends initialization with that result.
            if(CoreManager.getInstance().infodesk == null) {
                KGResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                KGLogger.debug("CoreImpl", "loadInfodeskResult: " + loadInfodeskResult);

                if(!loadInfodeskResult.isSuccess()) {
                    KGLogger.warn("CoreImpl", "loadInfodeskResult is failed: " + loadInfodeskResult);
                    return KGResult.ofResult(loadInfodeskResult);
                }
            }

            // Sets the connection type a second time from the infodesk's https setting, replacing
            // the stored flag applied above.
            boolean httpsAvailable = InfodeskHelper.getServerConnectionType() == InfodeskHelper.ServerConnectionType.https;
            ConnectionTypeManager.setConnectionType(activity, configuration, httpsAvailable);

            account = CoreManager.getInstance().getCurrentIdpAccount();

            if(account != null) {
                // A failed auto-login does not fail initialize; the result is kept for startImpl
                // to handle.
                autoLoginResult = CoreManager.getInstance().autoLogin(activity, false);

                KGLogger.debug("CoreImpl", "autoLoginResult: " + autoLoginResult);
            }

            // Reached only when every step above succeeded; this is the only place initialized is
            // set.
            setInitialized(true);

            return KGResult.success();
        } catch(Exception e) {
            KGLogger.debug("CoreImpl", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static boolean isStarting() {
        synchronized (stateLock) {
            return starting;
        }
    }

    private static void setStarting(boolean starting) {
        synchronized (stateLock) {
            CoreImpl.starting = starting;
        }
    }

    private static boolean isInitialized() {
        synchronized (initLock) {
            return initialized;
        }
    }

    private static void setInitialized(boolean initialized) {
        synchronized (initLock) {
            CoreImpl.initialized = true;
        }
    }

    /**
     * Checks run in this order: already starting gives 4003, then a null activity gives 4000. Next
     * the intent's deep-link data is handled. An already-initialized SDK is treated as a resume;
     * otherwise initialize and startImpl run with starting set. Exceptions here give 9999.
     */
    public static KGResult<Void> start(Activity activity) {
        KGLogger.info("CoreImpl", "start: " + activity);

        if(isStarting()) {
            KGLogger.error("CoreImpl", "start: already starting.");
            return KGResult.ofCodeAndDesc(4003, "start: aleady starting");
        }

        if(activity == null) {
            return KGResult.ofCodeAndDesc(4000, "'activity' is null.");
        }

        Intent intent = activity.getIntent();

        KGLogger.debug("CoreImpl", "Intent: " + intent);

        if(intent != null) {
            Uri uri = intent.getData();

            if(uri != null) {
                // A URI whose authority is "getWhiteKey", ignoring case, only starts
                // WhiteKeyCopyTask; no config parameters are read in that case.
                if("getWhiteKey".equalsIgnoreCase(uri.getAuthority())) {
                    new WhiteKeyCopyTask(activity).execute();
                } else {
                    // Leaving this labelled block with break skips both the slc handling and the
                    // rlc check that follows it.
                    deepLink:
                    {
                        String slc = uri.getQueryParameter("slc");

                        KGLogger.error("CoreImpl", "slc: " + slc);

                        if(slc != null) {
                            String version = uri.getQueryParameter("t");

                            if(version == null) {
                                // Without a version the rest of the deep link is ignored
                                break deepLink;
                            }

                            // The dialog appears only when applyNewConfig returns true, and it
                            // cannot be cancelled, so it closes only through the OK button.
                            if(DeepLinkConfig.applyNewConfig(activity, slc, version)) {
                                AlertDialog.Builder builder = DialogHelper.createBuilder(activity);
                                builder.setMessage("Get New Configurations.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogOkListener());
                                DialogHelper.showDialog(builder);
                            }
                        }

                        // rlc is read whether or not slc was present. A link with slc, t and rlc
                        // first applies the new config and then resets it.
                        String reset = uri.getQueryParameter("rlc");

                        if(reset != null) {
                            DeepLinkConfig.resetConfig(activity);
                        }
                    }
                }
            }
        }

        if(isInitialized()) {
            KGLogger.debug("CoreImpl", "start: already initialized.");
            // Hands the new activity on to the bridge actions and the core.
            initialize(activity);
            // starting is cleared and paused forced true, so the resume call below takes its full
            // path instead of returning early as a first call.
            setStarting(false);
            paused = true;
            return resume(activity);
        }

        // Set before initialize so overlapping starts are rejected and activity results are
        // deferred; the finally block clears it on every exit.
        setStarting(true);

        try {
            KGResult<Void> initResult = initialize(activity);

            KGLogger.verbose("CoreImpl", "start: initResult: " + initResult);

            // A failed initialization is reported as an "InitError" event carrying the result
            // text, and its code and description are then returned.
            if(!initResult.isSuccess()) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("result", initResult.toString());
                EventLogger.send("InitError", null, null, params);
                return KGResult.ofCodeAndDesc(initResult.getCode(), initResult.getDesc());
            }

            KGResult<Void> startResult = startImpl(activity);

            KGLogger.verbose("CoreImpl", "start: startImpl result: " + startResult);

            // The URL promotion check and onStarted run only when startImpl succeeded and a
            // session exists; success is returned in both cases.
            if(startResult.isSuccess()) {
                if(CoreManager.getInstance().isLoggedIn()) {
                    UrlPromotionManager.checkUrlPromotion(activity);

                    CoreManager.onStarted(activity);
                }

                return KGResult.success();
            }

            return KGResult.ofCodeAndDesc(startResult.getCode(), startResult.getDesc());
        } catch(Exception e) {
            KGLogger.debug("CoreImpl", e.toString(), e);
            return KGResult.ofCodeAndDesc(9999, e.toString());
        } finally {
            setStarting(false);
        }
    }

    /**
     * Gates in order: not initialized, or a first call with paused still false, returns success.
     * If a start is running, only CoreManager.resume is called. A login in progress returns
     * success. With a session, auto-login is repeated; without one, the infodesk is reloaded and
     * handled.
     */
    public static KGResult<Void> resume(Activity activity) {
        KGLogger.info("CoreImpl", "resume");

        if(!isInitialized()) {
            KGLogger.debug("CoreImpl", "resume: not initialized");
            return KGResult.success();
        }

        if(isStarting()) {
            KGLogger.debug("CoreImpl", "resume: aleady starting");

            CoreManager.getInstance().resume();

            return KGResult.success();
        }

        if(!paused) {
            KGLogger.debug("CoreImpl", "resume: first call");
            return KGResult.success();
        }

        if(AuthImpl.isLoginInProgress()) {
            KGLogger.debug("CoreImpl", "resume: KGSession.isLoginProcess");
            return KGResult.success();
        }

        if(CoreManager.getInstance().isLoggedIn()) {
            // Sets starting during the auto-login so start is rejected and activity results are
            // stored. Results stored now are replayed only by a later startImpl.
            setStarting(true);

            KGLogger.debug("CoreImpl", "resume: autologin");

            try {
                IdpAccount account = CoreManager.getInstance().getCurrentIdpAccount();

                if (account != null) {
                    KGResult<LoginData> autoLoginResult = CoreManager.getInstance().autoLogin(activity, true);

                    InfodeskData infodesk = CoreManager.getInstance().infodesk;
                    // Without an infodesk the auto-login result is returned directly, skipping
                    // infodesk handling, CoreManager.resume and the promotion check.
                    if (infodesk == null) {
                        return KGResult.ofResult(autoLoginResult);
                    }

                    KGResult<Void> infodeskResult = CoreManager.getInstance().handleInfodesk(activity, infodesk, false);
                    if (!infodeskResult.isSuccess()) {
                        return KGResult.ofResult(infodeskResult);
                    }

                    // Code 3002 falls through to CoreManager.resume as if it had succeeded. For
                    // 463, a handler failure with 463 becomes 401, any other handler failure is
                    // returned, and handler success falls through. For other codes, a handler
                    // failure is returned, otherwise the original auto-login failure is returned.
                    if (!autoLoginResult.isSuccess()) {
                        if(autoLoginResult.getCode() == 3002) {
                            // Do nothing.
                        } else {
                            KGResult<Void> loginHandleResult = AuthImpl.handleLoginResult(activity, account, autoLoginResult, true);
                            if(autoLoginResult.getCode() == 463) {
                                if(!loginHandleResult.isSuccess()) {
                                    if(loginHandleResult.getCode() == 463) {
                                        return KGResult.ofCode(401);
                                    }

                                    return KGResult.ofResult(loginHandleResult);
                                }
                            } else {
                                if(!loginHandleResult.isSuccess()) {
                                    return KGResult.ofResult(loginHandleResult);
                                }

                                return KGResult.ofResult(autoLoginResult);
                            }
                        }
                    } else {
                        // The agreement check is skipped when debugEnabled is set; its failure is
                        // returned before onStarted runs.
                        if (!CoreManager.getInstance().debugEnabled) {
                            KGResult<Map<String, Boolean>> checkAgreementResult = AgreementManager.checkAgreement(activity, account, AgreementManager.AgreementCheckType.AUTO_LOGIN);

                            KGLogger.debug("CoreImpl", "checkAgreementResult: " + checkAgreementResult);

                            if (!checkAgreementResult.isSuccess()) {
                                return KGResult.ofResult(checkAgreementResult);
                            }
                        }

                        CoreManager.onStarted(activity);
                    }

                } else {
                    // With a session but no current IdP account, only the infodesk is reloaded and
                    // handled.
                    KGResult<Void> handleInfodeskResult = handleInfodesk();

                    if(!handleInfodeskResult.isSuccess()) {
                        return handleInfodeskResult;
                    }
                }

                // Every path that falls through ends here with CoreManager.resume and the URL
                // promotion check; the resume result is what gets returned.
                KGResult<Void> result = CoreManager.getInstance().resume();

                UrlPromotionManager.checkUrlPromotion(activity);

                return KGResult.ofResult(result);
            } catch(Exception e) {
                KGLogger.debug("CoreImpl", e.toString(), e);
                return KGResult.ofCodeAndDesc(4001, e.toString());
            } finally {
                setStarting(false);
            }
        }

        // Without a session, resume only reloads and handles the infodesk.
        return handleInfodesk();
    }

    /**
     * Calls loadInfodesk whether or not CoreManager already holds an infodesk, then handles the
     * result with currentActivity rather than a passed activity. A failure at either step is
     * logged and returned.
     */
    private static KGResult<Void> handleInfodesk() {
        KGResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
        if(!loadInfodeskResult.isSuccess()) {
            KGLogger.error("CoreImpl", "loadInfodeskResult is failed: " + loadInfodeskResult);
            return KGResult.ofResult(loadInfodeskResult);
        }

        InfodeskData infodesk = loadInfodeskResult.getContent();

        KGResult<Void> infodeskResult = CoreManager.getInstance().handleInfodesk(currentActivity, infodesk, false);
        if(!infodeskResult.isSuccess()) {
            KGLogger.error("CoreImpl", "handleInfodesk failed: " + infodeskResult);
            return KGResult.ofResult(infodeskResult);
        }

        return KGResult.success();
    }

    public static KGResult<Void> pause() {
        KGLogger.info("CoreImpl", "pause");

        try {
            // Set before the login check, so the next resume takes its full path even when no one
            // is logged in.
            paused = true;

            if(CoreManager.getInstance().isLoggedIn() == false) {
                return KGResult.success();
            }

            return KGResult.ofResult(CoreManager.getInstance().pause());
        } catch(Exception e) {
            KGLogger.debug("CoreImpl", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * While start is running, the result is stored without being handled. Otherwise IdpAuthManager
     * handles it, and it is stored only when that fails. Either way startImpl replays the stored
     * result once later.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLogger.debug("CoreImpl", "onActivityResult: " + requestCode + " : " + resultCode);

        if(starting) {
            pendingActivityResult = new ActivityResultData(requestCode, resultCode, data);

            KGLogger.debug("CoreImpl", "onActivityResult: save activityResultData");
        } else {
            KGResult<Void> result = IdpAuthManager.onActivityResult(requestCode, resultCode, data);

            KGLogger.debug("CoreImpl", "onActivityResult Result: " + result);

            if (!result.isSuccess()) {
                pendingActivityResult = new ActivityResultData(requestCode, resultCode, data);

                KGLogger.debug("CoreImpl", "onActivityResult: save activityResultData");
            }
        }
    }

    /**
     * Clears only the cached session data; initialized and paused keep their values.
     */
    public static void onLogout() {
        KGLogger.debug("CoreImpl", "onLogout");

        account = null;
        autoLoginResult = null;
        pendingActivityResult = null;
    }

    /**
     * Uses the cached infodesk or loads one, and handles it. It then issues the version warning,
     * acts on initialize's auto-login result, replays any pending activity result according to
     * session state, and checks agreements. The finally block clears the pending result on every
     * exit, including early returns.
     */
    private static KGResult<Void> startImpl(Activity activity) {
        try {
             InfodeskData infodesk;

            if(CoreManager.getInstance().infodesk == null) {
                KGResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                if(!loadInfodeskResult.isSuccess()) {
                    KGLogger.error("CoreImpl", "loadInfodesk failed: " + loadInfodeskResult);
                    return KGResult.ofResult(loadInfodeskResult);
                } else {
                    infodesk = loadInfodeskResult.getContent();
                }
            } else {
                infodesk = CoreManager.getInstance().infodesk;
            }

            KGResult<Void> infodeskResult = CoreManager.getInstance().handleInfodesk(activity, infodesk, false);
            if(!infodeskResult.isSuccess()) {
                KGLogger.warn("CoreImpl", "handleInfodesk failed: " + infodeskResult);
                return KGResult.ofResult(infodeskResult);
            }

            // -1 means the map has no entry for this SDK version. For example, an entry of 0 logs
            // the warning and starts a repeating timer, while an entry of 2 only logs it.
            long warningSDK = -1L;

            Map<String, Long> warningSDKMap = InfodeskHelper.getVersionLevels("warningSDK");
            if(warningSDKMap != null && warningSDKMap.containsKey("3.8.4")) {
                warningSDK = warningSDKMap.get("3.8.4");
            }

            if(warningSDK > -1) {
                KGLogger.warning("CoreImpl", "The current TeltaRixSDK version is dangerous.\nPlease update the SDK to the latest version.");

                if(warningSDK == 0) {
                    CoreManager manager = CoreManager.getInstance();
                    // The timer is created only when none exists, so starting again does not stack
                    // timers.
                    if(manager.warningTimer == null) {
                        // Repeats the version warning every 10 seconds
                        VersionWarningTask task = new VersionWarningTask(manager);
                        manager.warningTimer = new RepeatingTimer(task, 10000L, 10000L);
                        manager.warningTimer.start();
                    }
                }
            }

            // 20010 returns success at once, skipping the pending replay and the agreement check.
            // 3002 goes on unchanged. 20011 triggers a guest login without UI whose result is only
            // logged. Any other code goes through handleLoginResult.
            if(autoLoginResult != null && !autoLoginResult.isSuccess()) {
                if(autoLoginResult.getCode() == 20010) {
                    return KGResult.success();
                } else if(autoLoginResult.getCode() == 3002) {
                    // Do nothing.
                } else if(autoLoginResult.getCode() == 20011) {
                    KGResult<Void> loginResult = AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Guest.value, null, true);

                    KGLogger.debug("CoreImpl", "LoginResult: " + loginResult);
                } else {
                    KGResult<Void> handleResult = AuthImpl.handleLoginResult(activity, account, autoLoginResult, true);

                    // Logged at warn level whatever the handler's outcome.
                    KGLogger.warn("CoreImpl", "handleLoginResult failed: " + handleResult);

                    // For codes other than 463, a handler failure is returned, and handler success
                    // still returns the original failure unless isAuthError holds. For example,
                    // code 500 with handler success and no auth error returns 500.
                    if(autoLoginResult.getCode() != 463) {
                        if(!handleResult.isSuccess()) {
                            return KGResult.ofResult(handleResult);
                        }

                        if(!CoreManager.getInstance().isAuthError(autoLoginResult)) {
                            return KGResult.ofResult(autoLoginResult);
                        }
                    }
                }
            }

            KGLogger.debug("CoreImpl", "startImpl: authorized: " + CoreManager.getInstance().isLoggedIn());

            // Login state is read again here, because the guest login or the login handler above
            // may have changed it.
            if(CoreManager.getInstance().isLoggedIn()) {
                KGLogger.debug("CoreImpl", "startImpl: authorized");

                // With a session, a deferred result is replayed as an account connect; the outcome
                // is only logged and never changes the return value.
                if (pendingActivityResult != null) {
                    KGLogger.info("CoreImpl", "startImpl: retry connect: " + pendingActivityResult);

                    KGResult<IdpAccount> result = IdpAuthManager.onActivityResultAndIdpLogin(activity, pendingActivityResult.requestCode, pendingActivityResult.resultCode, pendingActivityResult.data);

                    KGLogger.info("CoreImpl", "onActivityResultAndLoginResult: " + result);

                    if (result.isSuccess()) {
                        KGResult<Void> connectResult = AuthImpl.connectInternal(activity, result.getContent(), true);

                        KGLogger.info("CoreImpl", "connectResult: " + connectResult);
                    }
                }

                // The session check and agreement check are skipped when debugEnabled is set; a
                // failed agreement check is returned.
                if(!CoreManager.getInstance().debugEnabled) {
                    IdpAccount account = CoreManager.getInstance().getCurrentIdpAccount();

                    IdpSessionChecker.check(activity, account);

                    KGResult<Map<String, Boolean>> checkAgreementResult = AgreementManager.checkAgreement(activity, account, AgreementManager.AgreementCheckType.AUTO_LOGIN);

                    KGLogger.debug("CoreImpl", "checkAgreementResult: " + checkAgreementResult);

                    if (!checkAgreementResult.isSuccess()) {
                        return KGResult.ofResult(checkAgreementResult);
                    }
                }
            } else {
                KGLogger.debug("CoreImpl", "startImpl: not authorized");

                // Without a session, a deferred result is replayed as a login; its outcome is only
                // logged.
                if(pendingActivityResult != null) {
                    KGLogger.info("CoreImpl", "startImpl: retry login: " + pendingActivityResult);

                    KGResult<IdpAccount> result = IdpAuthManager.onActivityResultAndIdpLogin(activity, pendingActivityResult.requestCode, pendingActivityResult.resultCode, pendingActivityResult.data);

                    KGLogger.info("CoreImpl", "onActivityResultAndLoginResult: " + result);

                    if (result.isSuccess()) {
                        KGResult<Void> manualLoginResult = AuthImpl.loginInternal(activity, result.getContent(), true);

                        KGLogger.info("CoreImpl", "manualLoginResult: " + manualLoginResult);
                    }
                }
            }

            return KGResult.success();
        } finally {
            // Runs on every exit, so each stored activity result gets at most one replay attempt.
            pendingActivityResult = null;
        }
    }

    /**
     * Holds one deferred onActivityResult call; startImpl reads its package-private fields
     * directly when replaying it.
     */
    public static class ActivityResultData {
        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
