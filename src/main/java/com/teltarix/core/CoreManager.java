/*
 * Runs the SDK session lifecycle from one shared instance. It hands the configuration and activity
 * to many static service holders, moves a NOT_INIT, INIT, START, LOGIN state forward, and runs
 * login, logout, connect, pause and resume. The login paths send an infodesk request and a login
 * request together through ServerClient. They apply the infodesk (which raises the state to
 * START), then load the local player and call onLogin, which stores auth data, sets LOGIN and
 * starts a periodic infodesk refresh. In autoLogin and login, failures become KGResult codes and
 * events, and auth errors end in idpLogout and onLogout, which drops back to START. Pause
 * schedules a delayed connection close, which resume, connect, the login entry points and onLogin
 * cancel.
 */
package com.teltarix.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.auth.AuthDataManager;
import com.teltarix.auth.AuthService;
import com.teltarix.auth.LoginData;
import com.teltarix.config.ConfigurationData;
import com.teltarix.error.ErrorHandler;
import com.teltarix.idp.IdpAccount;
import com.teltarix.idp.IdpAuthManager;
import com.teltarix.infodesk.InfodeskChecker;
import com.teltarix.infodesk.InfodeskData;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.infodesk.InfodeskManager;
import com.teltarix.invite.InviteStorage;
import com.teltarix.log.ApiCallLogger;
import com.teltarix.log.EventLogger;
import com.teltarix.log.LogConfigurator;
import com.teltarix.log.PlayerLogManager;
import com.teltarix.permission.ContentChecker;
import com.teltarix.player.LocalPlayer;
import com.teltarix.player.LocalPlayerManager;
import com.teltarix.player.PlayerService;
import com.teltarix.player.ProfileApi.PlayerConfigHolder;
import com.teltarix.push.PushAlarmScheduler;
import com.teltarix.push.PushChecker;
import com.teltarix.push.PushService;
import com.teltarix.server.PresenceService;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.server.geo.GeoDnsLogTask;
import com.teltarix.server.http.HttpService;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.threading.SdkManager;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.AppUtil;
import com.teltarix.util.AppVersionUtil;
import com.teltarix.util.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All session state lives in this one instance. The private constructor means every caller shares
 * the fields below, and several methods are synchronized on the instance, so login-related work
 * runs one call at a time.
 */
public class CoreManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final CoreManager instance = new CoreManager();

    /**
     * The order of the constants matters because state checks compare ordinals. For example, login
     * needs an ordinal of at least START (2), so LOGIN (3) passes and INIT (1) gets 3001.
     * Reordering or inserting constants changes every such check.
     */
    public enum CoreState {
        NOT_INIT,
        INIT,
        START,
        LOGIN
    }

    /**
     * init raises this to INIT, onInfodesk raises it to START and onLogin sets LOGIN. Only
     * onLogout lowers it, from START or LOGIN back to START. Nothing here returns it to NOT_INIT.
     */
    private CoreState coreState = CoreState.NOT_INIT;

    public Activity activity;
    public ConfigurationData config;

    /**
     * Handle to the delayed close that pause schedules. cancelPauseTimer cancels it and sets it
     * back to null.
     */
    private ScheduledFuture<?> pauseTimerFuture = null; // timer Future
    /**
     * The last infodesk applied by onInfodesk, null until the first successful infodesk response.
     * getServerTime and loginInternal read it.
     */
    public InfodeskData infodesk = null;
    /**
     * Set by onLogin and refreshPlayer and cleared by onLogout. getPlayerId prefers this player's
     * id over the stored login data.
     */
    public LocalPlayer localPlayer = null;

    /**
     * True from pause until cancelPauseTimer runs. The scheduled close tests it, so a resume that
     * arrives before the close runs stops it.
     */
    public boolean paused = false;
    public boolean debugEnabled = false;

    /**
     * Insertion-ordered, so listeners are notified in the order they were added, and adding the
     * same listener twice has no effect. Every access locks on the set itself.
     */
    final Set<CoreListener> listeners = new LinkedHashSet<>();

    /**
     * infodeskLock guards infodeskTimer, and alarmLock guards onlineAlarmTimer and onlineAlarmKey.
     * Separate locks keep the two timers from waiting on each other.
     */
    private final Object infodeskLock = new Object();
    private final Object alarmLock = new Object();

    private RepeatingTimer infodeskTimer = null;

    /**
     * Interval in milliseconds of the running infodesk timer, 0 before the first start.
     * startInfodeskRefresh compares against it to decide whether to rebuild the timer.
     */
    private long infodeskRefreshInterval = 0;

    /**
     * When logged in, pause stops this timer and sets it to null.
     */
    RepeatingTimer alarmTimer = null;
    public RepeatingTimer warningTimer = null;
    private RepeatingTimer onlineAlarmTimer = null;
    /**
     * Key of the running online alarm, or an empty string when none is set. Keys are compared
     * without regard to case.
     */
    private String onlineAlarmKey = "";

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return instance;
    }

    // 초기화
    public final KGResult<Void> init(Activity activity, ConfigurationData config){  // 액티비티, 환경설정파일
        // Returns 4000 for a null argument, 3000 when INTERNET or ACCESS_NETWORK_STATE is not
        // granted, 4001 when any step throws, and success otherwise. It may be called again: the
        // activity is replaced each time, while the first config is kept.
        try{
            KGLogger.info("CoreManager", "init: " + activity + " : " + config);

            if(activity == null){
                return KGResult.ofCodeAndDesc(4000, "activity is null");
            }
            if(config == null){
                return KGResult.ofCodeAndDesc(4000, "config is null");
            }
            // Replaced on every call, so the latest activity is the one that later callbacks,
            // alarms and checks use.
            this.activity = activity;

            // CoreManager.init 이 여러 번 호출될 수 있으므로
            if(this.config == null) {
                // Only the first config is stored, and the modules below are set up from
                // this.config. A different config passed in a later call is only logged and used
                // for the log level below.
                this.config = config;
            }

            KGLogger.info("CoreManager", "Configuration: " + config.toString());

            // set log level
            ConfigurationData.KGDebugLevel debugLogLevel = config.getDebugLevel();
            // Maps the configured level onto android.util.Log priorities. Any other value,
            // including null, fails every comparison and ends at Log.ASSERT.
            if (debugLogLevel == ConfigurationData.KGDebugLevel.VERBOSE) {
                KGLogger.setLevel(Log.VERBOSE);
            } else if (debugLogLevel == ConfigurationData.KGDebugLevel.DEBUG) {
                KGLogger.setLevel(Log.DEBUG);
            } else if (debugLogLevel == ConfigurationData.KGDebugLevel.ERROR) {
                KGLogger.setLevel(Log.ERROR);
            } else {
                KGLogger.setLevel(Log.ASSERT);
            }

            // Runs after the configured level has been applied, so when this check is true it
            // replaces that level with VERBOSE.
            if(SdkManager.isSampleAppInstalled(activity)) {
                KGLogger.setLevel(Log.VERBOSE);
            }

            KGLogger.debug("CoreManager", "initModules");

            // Auth data is initialised before the other modules.
            AuthDataManager.init(this.activity, this.config);
            
            // 초기화 순서 주의
            SdkManager.init(this.activity);
            // These static holders get the current activity and the stored config, so each init
            // call re-points them at the newest activity.
            InfodeskManager.activity = this.activity;
            InfodeskManager.config = this.config;
            ServerClient.initialize(this.activity, this.config);
            AuthService.context = this.activity;
            AuthService.config = this.config;
            PlayerService.appId = this.config.getAppId();
            LocalPlayerManager.appId = this.config.getAppId();
            PlayerConfigHolder.appId = this.config.getAppId();

            IdpAuthManager.init(this.activity);
            OpenApiService.initialize(this.activity, this.config);
            PresenceService.registerSessionListener();

            LocaleManager.initialize(this.activity, this.config);

            EventLogger.initialize();

            // The option is cast to String. A value of another type throws ClassCastException,
            // which the catch turns into 4001, after the modules above have already been set up.
            HttpService.setHttpTimeout((String) this.config.get("httpTimeOutSec"));

            KGLogger.info("PushService", "initialize");
            PushService.context = this.activity;
            LogConfigurator.activity = this.activity;
            PlayerLogManager.initialize(this.activity);

            ApiCallLogger.initialize();
            ErrorHandler.activity = this.activity;

            // Only ever raises the state, so calling init again after START or LOGIN keeps the
            // current state.
            if (coreState.ordinal() < CoreState.INIT.ordinal()) {
                coreState = CoreState.INIT;
            }

            // 네트워크 관련 권한 체크
            List<String> requiredPermissions = new ArrayList<>();

            requiredPermissions.add(Manifest.permission.INTERNET);
            requiredPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            boolean hasRequiredPermissions = AppVersionUtil.hasPermissions(activity, requiredPermissions);

            // The state is already INIT here, so even after a 3000 result, calls that need INIT
            // can still run.
            if (!hasRequiredPermissions) {
                return KGResult.ofCode(3000);
            }
            return KGResult.success();
        }catch (Exception e){
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Reconnect entry point. Unlike autoLogin it has no state check, skips the IdP check, forces a
     * token refresh and never calls onLoginFailed. It reports failures only through listeners.
     */
    public final synchronized KGResult<LoginData> onConnect() {
        // The arguments are skipIdpCheck = true and forceRefreshToken = true.
        final KGResult<LoginData> result = autoLoginWithFallback(activity, true, true);
        
        // The event parameters are built for every result, but they are sent only for code 463.
        Map<String, Object> paramsValues = new LinkedHashMap<>();
        paramsValues.put("result", result.toString());

        LoginData loginData = AuthDataManager.getLoginData();
        IdpAccount account = AuthDataManager.getAccount();

        // Login properties are added only when a zat token exists. Account fields are added
        // afterwards, so for a key present in both, putAll leaves the account's value.
        if (loginData != null && loginData.getZatToken() != null) {
            paramsValues.putAll(loginData.getProperties());
        }

        if (account != null) {
            paramsValues.putAll(account.getMap());
        }

        // Code 461 sends no event, 463 sends ReconnectLoginError, and any other failure sends
        // none. Every failure, whatever its code, is posted to each listener's onReconnectFailed.
        if (! result.isSuccess()) {
            if (result.getCode() == 461) {
            } else if (result.getCode() == 463) {
                EventLogger.send("ReconnectLoginError", null, null, paramsValues);
            }

            synchronized (listeners) {
                for (final CoreListener listener : listeners) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReconnectFailed(result);
                        }
                    });
                }
            }
        }
        return result;
    }

    /**
     * Needs at least INIT, otherwise returns 3001. Code 3002, returned when stored login data is
     * missing or its IdP code is not accepted, goes back to the caller with no event and no
     * onLoginFailed. Codes 461 and 463 skip the event but still go through onLoginFailed. Every
     * other failure sends AutoLoginError and then calls onLoginFailed.
     */
    public final KGResult<LoginData> autoLogin(Activity activity, boolean forceRefreshToken) {
        KGLogger.info("CoreManager", "autoLogin");

        try {
            if (coreState.ordinal() < CoreState.INIT.ordinal()) {
                return KGResult.ofCodeAndDesc(3001, "state: " + coreState);
            }

            // step. 타이머 제거
            cancelPauseTimer();

            // step. auth 정보 읽어오기
            KGResult<LoginData> loginResult = autoLoginWithFallback(activity, false, forceRefreshToken);
            if(!loginResult.isSuccess() && loginResult.getCode() != 3002){
                Map<String, Object> paramsValues = new LinkedHashMap<>();
                paramsValues.put("result", loginResult.toString());

                LoginData loginData = AuthDataManager.getLoginData();
                IdpAccount account = AuthDataManager.getAccount();

                if (loginData != null && loginData.getZatToken() != null) {
                    paramsValues.putAll(loginData.getProperties());
                }

                if (account != null) {
                    paramsValues.putAll(account.getMap());
                }
                if (loginResult.getCode() == 461) {
                } else if (loginResult.getCode() == 463) {
                } else {
                    EventLogger.send("AutoLoginError", null, null, paramsValues);
                }
                onLoginFailed(loginResult, AuthDataManager.getAccount());
            }

            return loginResult;
        } catch (Exception e) {
            // Exceptions become 4001, which isAuthError does not match, so onLoginFailed only
            // closes the connection.
            KGLogger.error("CoreManager", e.toString(), e);
            final KGResult<LoginData> loginResult = KGResult.ofCodeAndDesc(4001, e.toString());
            onLoginFailed(loginResult, AuthDataManager.getAccount());
            return loginResult;
        }
    }

    /**
     * Fetches the infodesk on its own and applies it through onInfodesk, which may raise the state
     * to START. It does not run the handleInfodesk checks; the refresh timer calls those after
     * calling this.
     */
    public final KGResult<InfodeskData> loadInfodesk() {
        try {
            KGLogger.info("CoreManager", "loadInfodesk");

            KGResult<InfodeskData> infodeskResult = InfodeskManager.requestInfodesk();
            if(!infodeskResult.isSuccess()) {
                return KGResult.ofResult(infodeskResult);
            }

            InfodeskData infodesk = infodeskResult.getContent();

            onInfodesk(infodesk);

            return KGResult.successWith(infodesk);
        }catch (Exception e){
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    // → logout
    public final KGResult<Void> logout() {
        // Needs LOGIN, otherwise returns 3002. The player id is captured before onLogout clears
        // localPlayer and the auth data that getPlayerId falls back on. Invite data is removed
        // before the IdP logout, so if the IdP logout fails, its result is returned with the
        // invite data already gone and the state still LOGIN.
        try {
            KGLogger.info("CoreManager", "logout");

            // step. 로그인 중인지 체크하기
            if (!isLoggedIn()) { // 로그인되지 않았으면 API 사용제한
                return KGResult.ofCodeAndDesc(3002, "state: " + coreState);
            }

            final String playerId = getPlayerId();
            final IdpAccount account = AuthDataManager.getAccount();

            final Activity activity = this.activity;
            InviteStorage.clearReferrer(activity);
            PrefsStore.remove(activity, "InviteData", "invitation_" + playerId);
            PrefsStore.remove(activity, "InviteData", "playerId_" + playerId);

            // With no stored account, the IdP step is skipped and only the server logout and the
            // local reset run.
            if (account != null) {
                KGResult<Void> logoutResult = IdpAuthManager.logout(account);
                if (!logoutResult.isSuccess()) {
                    return KGResult.ofResult(logoutResult);
                }
            }

            // The server logout result is only logged. Local state is cleared by onLogout
            // whatever the server answered.
            KGLogger.debug("CoreManager", "logoutResult: " + AuthService.logoutRequest());

            onLogout(playerId);
            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Needs only INIT, not LOGIN, so onLoginFailed can use it for a session that never reached
     * LOGIN. Unlike logout, it sends no server logout request and leaves invite data in place. A
     * null account skips the IdP call but still runs onLogout.
     */
    public final KGResult<Void> idpLogout(IdpAccount account) {
        try {
            KGLogger.info("CoreManager", "idpLogout: " + account);

            if (coreState.ordinal() < CoreState.INIT.ordinal()) {
                return KGResult.ofCodeAndDesc(3001, "state: " + coreState);
            }

            final String playerId = getPlayerId();

            if (account != null) {
                KGResult<Void> logoutResult = IdpAuthManager.logout(account);
                if (!logoutResult.isSuccess()) {
                    return KGResult.ofResult(logoutResult);
                }
            }

            onLogout(playerId);
            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Manual login with a given IdP account. It needs START, which onInfodesk sets, so an infodesk
     * must have been applied once before. An autoLogin that failed after its infodesk step already
     * counts.
     */
    public final KGResult<LoginData> login(IdpAccount account, boolean saveAuthData) {
        try {
            KGLogger.info("CoreManager", "login: " + account);

            if (coreState.ordinal() < CoreState.START.ordinal()) {
                return KGResult.ofCodeAndDesc(3001, "state: " + coreState);
            }

            if (account == null) {
                return KGResult.ofCodeAndDesc(4000, "authData is null");
            }

            // This block only reports. Login data left from before is sent as HasPrevLoginData and
            // is not cleared here.
            if(saveAuthData) {
                LoginData loginData = AuthDataManager.getLoginData();
                if (loginData != null) {
                    // 로그인 마다 기존 loginData, IdpAccount 정보를 남긴다
                    KGLogger.error("CoreManager", "Has Previous LoginData in Login: " + loginData);

                    Map<String, Object> paramsValues = new LinkedHashMap<>();
                    paramsValues.put("isAuthorized", isLoggedIn());
                    paramsValues.put("coreState", coreState.name());

                    paramsValues.put("prevLoginData", loginData.getProperties());
                    paramsValues.put("IdpAccount", account.getMap());
                    EventLogger.send("HasPrevLoginData", null, null, paramsValues);
                }
            }

            // step. 타이머 제거
            cancelPauseTimer();

            // step. 로그인 진행하기
            KGResult<LoginData> loginResult = loginInternal(account, saveAuthData);
            if (!loginResult.isSuccess()) {

                // onLoginFailed runs before the event is sent, so by then an auth error has
                // already gone through idpLogout and onLogout. The event still carries the account
                // fields taken from the argument.
                onLoginFailed(loginResult, account);

                Map<String, Object> paramsValues = new LinkedHashMap<>();
                paramsValues.put("result", loginResult.toString());

                if (account != null) {
                    paramsValues.putAll(account.getMap());
                }

                if (loginResult.getCode() == 461) {
                } else if (loginResult.getCode() == 463) {
                } else {
                    EventLogger.send("ManualLoginError", null, null, paramsValues);
                }
            }
            return loginResult;
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            final KGResult<LoginData> loginResult = KGResult.ofCodeAndDesc(4001, e.toString());
            onLoginFailed(loginResult, account);
            return loginResult;
        }
    }

    /**
     * Sends a connect request for the current player id and the given account, with no state
     * check. On success the stored login data is kept and only the account passed to setAuthData
     * changes, then onConnected is posted to each listener. A failed request returns its result
     * and notifies no one.
     */
    public final KGResult<Void> connect(IdpAccount account, boolean saveAuthData) {
        try {
            KGLogger.info("CoreManager", "connect: " + account + " : " + saveAuthData);
            // step. 타이머 제거
            cancelPauseTimer();

            final String playerId = getPlayerId();

            KGResult<Void> connectResult = AuthService.connectRequest(playerId, account);
            if (!connectResult.isSuccess()) {
                return KGResult.ofResult(connectResult);
            }
            AuthDataManager.setAuthData(AuthDataManager.getLoginData(), account, saveAuthData);

            synchronized (listeners) {
                for (final CoreListener listener : listeners) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (localPlayer != null) {
                                localPlayer.getPlayerId();
                            }
                            listener.onConnected();
                        }
                    });
                }
            }

            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    /**
     * Only clears the pending pause close. It does not restart the infodesk or alarm timers that
     * pause stopped; the infodesk timer starts again through startInfodeskRefresh on the next
     * login or infodesk handling.
     */
    public final KGResult<Void> resume() {   // → onResume
        try {
            KGLogger.info("CoreManager", "resume");

            // step. 타이머 제거
            cancelPauseTimer();

            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Returns success without doing anything unless the state is LOGIN. When logged in, it asks
     * AuthService to pause the session on a pool thread, schedules a connection close after the
     * timeout, and stops the infodesk and alarm timers right away.
     */
    public final KGResult<Void> pause() { // → onPause
        try {
            KGLogger.info("CoreManager", "pause");
            // CoreManager 초기화가 안되어도 예외처리해야 함.
            if (isLoggedIn()) {
                // 앱이 background일 때에는 백그라운드로 auth data를 요청한다.
                ThreadPoolManager.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthService.pauseSession();
                    }
                });

                // step. 백그라운드 이동 후 20초(timeout) 동안 foreground 로 이동하지 않으면 pause 처리
                long timerTimeout = 20 * 1000; // ms
                KGLogger.debug("CoreManager", "startPauseTimer: " + timerTimeout);
                try {
                    // Any earlier close is cancelled first, so at most one close is pending.
                    // cancelPauseTimer clears paused, which is why paused is set after it.
                    cancelPauseTimer(); // cancel
                    paused = true;

                    // The executor is shut down once scheduled: its thread ends after the close
                    // runs or is cancelled.
                    ScheduledThreadPoolExecutor executorInActivity = new ScheduledThreadPoolExecutor(1);
                    // A cancelled task is removed from the queue at once, so the shut-down
                    // executor is left with nothing to wait for.
                    executorInActivity.setRemoveOnCancelPolicy(true);
                    pauseTimerFuture = executorInActivity.schedule(new Runnable() {
                        public void run() {
                            KGLogger.debug("CoreManager", "pauseInternal");
                            try {
                                // step. server close
                                if (paused) {
                                    // Tests paused again when the delay ends. A resume or login in
                                    // the meantime clears it, so the close and onPause are skipped
                                    // even if their cancel call came too late.
                                    ServerClient.close();
                                    synchronized (listeners) {
                                        for (final CoreListener listener : listeners) {
                                            UiThreadManager.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onPause();
                                                }
                                            });

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                KGLogger.debug("CoreManager", e.toString(), e);
                            }
                        }
                    }, timerTimeout, TimeUnit.MILLISECONDS);
                    // By default ScheduledThreadPoolExecutor still runs delayed tasks already
                    // queued when it is shut down, so the close still fires after this call.
                    executorInActivity.shutdown();
                } catch (Exception e) {
                    KGLogger.debug("CoreManager", e.toString(), e);
                }

                stopInfodeskTimer();
                if (alarmTimer != null) {
                    alarmTimer.stop();
                    alarmTimer = null;
                }
            }
            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    /**
     * localPlayer is replaced only on success. A failed request leaves the previous player in
     * place.
     */
    public final KGResult<Void> refreshPlayer() {
        try {
            KGLogger.debug("CoreManager", "refreshPlayer");
            KGResult<LocalPlayer> getLocalPlayerResult = LocalPlayerManager.requestLocalPlayer();
            if (!getLocalPlayerResult.isSuccess()) {
                return KGResult.ofResult(getLocalPlayerResult);
            }
            localPlayer = getLocalPlayerResult.getContent();
        } catch (Exception e) {
            KGLogger.error("CoreManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
        return KGResult.success();
    }

    public static IdpAccount getCurrentIdpAccount() {
        return AuthDataManager.getAccount();
    }

    /**
     * Only LOGIN counts. START means an infodesk was applied but no session exists.
     */
    public final boolean isLoggedIn() {
        return coreState == CoreState.LOGIN;
    }

    public final String getAppId() {
        return (config != null) ? config.getAppId() : "";
    }

    public final String getAppSecret() {
        return (config != null) ? config.getAppSecret() : "";
    }

    // player 정보가 있을때는 player.getPlayerId 를 리턴하고, 없으면 loginData 의 playerId 를 리턴한다
    public final String getPlayerId() {
        // Falls back in order. For example, if localPlayer has an empty id and the stored login
        // data holds "p1", this returns "p1". With no player and no login data, it returns "".
        if (localPlayer != null) {
            String playerId = localPlayer.getPlayerId();
            if (!TextUtils.isEmpty(playerId)) {
                return playerId;
            }
        }

        LoginData loginData = AuthDataManager.getLoginData();
        if (loginData != null) {
            return loginData.getPlayerId();
        }
        return "";
    }

    /**
     * True only when stored login data exists and AuthService accepts it. It ignores coreState, so
     * it can be true before login or after a failed one.
     */
    public static boolean hasLoginData() {
        LoginData loginData = AuthDataManager.getLoginData();
        if (loginData != null) {
            return AuthService.isLoginDataValid(loginData);
        }
        return false;
    }

    /**
     * Returns "" whenever not logged in, without reporting. When logged in, each problem sends a
     * GetZatFailed event. An expired token returns "", while an empty zat is reported and then
     * returned as it is.
     */
    public final String getAccessToken() {
        if (isLoggedIn()) {
            LoginData loginData = AuthDataManager.getLoginData();
            if (loginData != null) {
                LoginData.ZinnyAccessToken accessToken = loginData.getZatToken();
                if (accessToken != null) {
                    if (!accessToken.isExpired()) {
                        String zat = accessToken.zat;

                        if (TextUtils.isEmpty(zat)) {
                            sendZatFailedError("zat is null: " + accessToken);
                        }
                        return zat;
                    } else {
                        sendZatFailedError("accessToken is expired: " + accessToken.toString());
                    }
                } else {
                     sendZatFailedError("accessToken is null");
                }
            } else {
                 sendZatFailedError("loginData is null");
            }
        }
        return "";
    }

    /**
     * Records the state and whether login data exists next to the message, so each event shows the
     * session state at the moment the token was missing.
     */
    private void sendZatFailedError(String msg) {
        KGLogger.error("CoreManager", "sendZatFailedError: " + msg);

        Map<String, Object> paramsValues = new LinkedHashMap<>();
        paramsValues.put("isAuthorized", isLoggedIn());
        paramsValues.put("coreState", coreState.name());

        paramsValues.put("AuthDataManager.hasLoginData", (AuthDataManager.getLoginData() != null));
        paramsValues.put("message", msg);

        EventLogger.send("GetZatFailed", null, null, paramsValues);
    }

    /**
     * Callbacks are posted, not run, while the lock is held, so adding a listener during a
     * notification waits only for the loop.
     */
    public final void addListener(CoreListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(CoreListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Uses the device clock until an infodesk has been applied, so times taken before and after
     * the first infodesk can come from different clocks.
     */
    public final long getServerTime() {
        return (infodesk != null) ? infodesk.getServerTime() : System.currentTimeMillis();
    }

    /**
     * Called once a login, or a start or resume while logged in, has succeeded.
     */
    public static void onStarted(Activity activity) {
        sendGeoDnsLog(activity);
    }

    /**
     * Skipped when the infodesk options contain stopSendGeoDNS. Otherwise the log task runs
     * asynchronously and this returns at once.
     */
    public static void sendGeoDnsLog(Context context) {
        if (InfodeskHelper.hasKey("stopSendGeoDNS")) {
            KGLogger.debug("CoreManager", "Infodesk appOption has 'stopSendGeoDNS' key. Not send geoDNS log.");
        } else {
            AsyncTaskHelper.execute(new GeoDnsLogTask(context));
        }
    }

    /**
     * Only one online alarm runs at a time. Starting a key that is already running does nothing,
     * even if the other arguments differ, while a different key stops the current alarm first.
     * Example: server time 1000, fireTime 5000, interval 600 gives a first run after 4000. With
     * fireTime 500 instead, it fires once now and the timer's first run comes after 600.
     */
    public final void startOnlineAlarm(final String key, final String pushId, final long timeInterval, final long fireTime, final long endTime) {
        KGLogger.debug("CoreManager", "startOnlineAlarmTimer: " + key + " : " + pushId + ", interval: " + timeInterval + ", endTime: " + endTime);
        synchronized (alarmLock) {
            if (onlineAlarmTimer != null) {
                if (key.equalsIgnoreCase(onlineAlarmKey)) {
                    KGLogger.debug("CoreManager", "startOnlineAlarmTimer: Already started.");
                    return;
                } else {
                    stopOnlineAlarm(onlineAlarmKey);
                }
            }
            onlineAlarmKey = key;

            Runnable command = new Runnable() {
                @Override
                public void run() {
                    // Reads onlineAlarmKey when the task fires. Once the server time passes
                    // endTime the timer stops itself through stopOnlineAlarm.
                    if (getServerTime() > endTime) {
                        stopOnlineAlarm(onlineAlarmKey);
                    } else {
                        PushAlarmScheduler.fireAlarm(activity, pushId);
                    }
                }
            };

            // fireTime이 미래면 남은 시간을, 아니면 timeInterval을 initialDelay로
            long currentTime = CoreManager.getInstance().getServerTime();
            // When fireTime equals currentTime, the delay is timeInterval and nothing fires at
            // once, because the check below is strict.
            long initialDelay = currentTime < fireTime ? fireTime - currentTime : timeInterval;

            if (fireTime < currentTime) {
                PushAlarmScheduler.fireAlarm(activity, pushId);
            }

            onlineAlarmTimer = new RepeatingTimer(command, initialDelay, timeInterval);
            onlineAlarmTimer.start();

        }
    }

    /**
     * Compares the key to the running key without regard to case, and a different key leaves the
     * running alarm alone. startOnlineAlarm calls this while holding alarmLock, which works
     * because Java monitors are reentrant.
     */
    public final void stopOnlineAlarm(String key) {
        KGLogger.debug("CoreManager", "stopOnlineAlarmTimer: " + key);
        synchronized (alarmLock) {
            if (! onlineAlarmKey.equalsIgnoreCase(key)) {
                KGLogger.debug("CoreManager", "stopOnlineAlarmTimer: Current timer is not \"" + key + "\"");
                return;
            }
            if (onlineAlarmTimer != null) {
                onlineAlarmTimer.stop();
                onlineAlarmTimer = null;
            }
            onlineAlarmKey = "";
        }
    }

    /**
     * startInfodeskRefresh calls this while already holding infodeskLock, relying on the same
     * reentrancy.
     */
    private void stopInfodeskTimer() {
        synchronized (infodeskLock){
            if (infodeskTimer != null) {
                infodeskTimer.stop();
                infodeskTimer = null;
            }
        }
    }

    /**
     * Makes at most two attempts: first with the stored auth data as it is, then with
     * forceRefreshAuth to get new auth data through the IdP. On the GET path, a success or 20011
     * ends after the first attempt; on the HTTP path only a success does. Missing login data
     * returns 3002 from both attempts, because that check ignores the force flag.
     */
    private synchronized KGResult<LoginData> autoLoginWithFallback(Activity activity, boolean skipIdpCheck, boolean forceRefreshToken) {
        // 서버와 웹서버간 연결성 확인 & 가능시 GET으로 auth_data 요청
        boolean isGetRefreshOk = ServerClient.isGetRefreshAvailable();
        if (isGetRefreshOk) {
            // 사용자 인증이 필요할 경우에는 auth data force 처리하지 않음
            KGResult<LoginData> autoLoginResult = tryAutoLogin(activity, skipIdpCheck, false, forceRefreshToken);
            if (autoLoginResult.isSuccess()) {
                return autoLoginResult;
            }
            if (autoLoginResult.getCode() == 20011) {
                return autoLoginResult;
            }

            // 그렇지 않으면 auth data force
            return tryAutoLogin(activity, skipIdpCheck, true, forceRefreshToken);

        } else {
            // server client 초기화 & POST로 auth_data 요청
            KGResult<LoginData> autoLoginResult = tryAutoLoginOverHttp(activity, skipIdpCheck, false, forceRefreshToken);
            if (autoLoginResult.isSuccess()) {
                return autoLoginResult;
            }

            // 그렇지 않으면 auth data force
            return tryAutoLoginOverHttp(activity, skipIdpCheck, true, forceRefreshToken);
        }
    }

    /**
     * Checks the stored data and IdP code (3002), then verifies the IdP account unless skipped
     * (20010 when there is none), and picks the request. It sends infodesk and login together with
     * the player request, then handles infodesk, login and player in that order. Any failing step
     * returns before onLogin, so LOGIN is reached only when all three succeed.
     */
    private synchronized KGResult<LoginData> tryAutoLogin(Activity activity, boolean skipIdpCheck, boolean forceRefreshAuth, boolean forceRefreshToken) {

        LoginData loginData = AuthDataManager.getLoginData();
        IdpAccount account = AuthDataManager.getAccount();

        if (loginData == null) {
            KGLogger.error("CoreManager", "autoLogin: login data is not exist");
            return KGResult.ofCode(3002);
        }
        if(account != null) {
            String idpCode = account.getIdpCode();
            if(!AuthService.isIdpCodeValid(idpCode)){
                KGLogger.error("CoreManager", "autoLogin: not supported idp code: " + idpCode);
                return KGResult.ofCode(3002);
            }
        }

        // Step. IdpAuthentication 로그인 정보 확인
        if(! skipIdpCheck) {
            if (account == null) {
                return KGResult.ofCode(20010);
            }

            // step. IdpAuthentication 정보가 유효한지 검증
            KGResult<IdpAccount> checkAuthResult = IdpAuthManager.checkAuth(activity, account);
            KGLogger.debug("CoreManager", "checkAuthResult: " + checkAuthResult);

            if (!checkAuthResult.isSuccess()) {
                return KGResult.ofResult(checkAuthResult);
            }

            IdpAccount checkAuthAccount = checkAuthResult.getContent();
            if(checkAuthAccount != null) {
                account = checkAuthAccount; // 최신으로 저장한 account를 사용한다.
            }
        }

        // step. login
        final KGResult<ServerRequest> createRequestResult;

        // Example: valid stored data without force gives a zat login from the stored data; forced,
        // or invalid stored data, gives an IdP login with the account, refreshed if it was
        // checked.
        boolean isValidAuthData = AuthService.isLoginDataValid(loginData);
        boolean isNeedNewAuthData = forceRefreshAuth || !isValidAuthData;
        if (isNeedNewAuthData) {
            createRequestResult = AuthService.getIdpLoginRequest(account, AuthService.LoginType.AUTO, forceRefreshToken);
        } else {
            createRequestResult = AuthService.getZatLoginRequest(loginData, forceRefreshToken);
        }

        if (!createRequestResult.isSuccess()) {
            return KGResult.ofResult(createRequestResult);
        }

        ServerRequest loginRequest = createRequestResult.getContent();
        ServerRequest checkInfodeskRequest = InfodeskManager.createInfodeskRequest();
        // Built from the stored loginData, before the login response, so it carries the stored
        // player id and zat (none when the stored data has no zat).
        ServerRequest localPlayerRequest = LocalPlayerManager.createLocalPlayerRequest(config.getAppId(), loginData.getPlayerId(), loginData.getZatToken() != null ? loginData.getZatToken().zat : null);

        // Infodesk and login go in the first list and the player request in the second. The
        // results come back in one map keyed by the request objects, so lookups below must use
        // these same instances.
        KGResult<Map<ServerRequest, ServerResult>> connectResult = ServerClient.connect(Arrays.asList(checkInfodeskRequest, loginRequest),
                Arrays.asList(localPlayerRequest));

        KGLogger.debug("CoreManager", "autoLogin(connectResult): " + connectResult);
        // A failed connect that still carries a map goes on, so the results of each request are
        // examined below.
        if (!connectResult.isSuccess()) {
            if (connectResult.getContent() == null) {
                return KGResult.ofResult(connectResult);
            }
        }

        ServerResult loginServerResult;
        ServerResult checkInfodeskServerResult;

        // 2차 인증이 완료되지 않거나 maintenance 상태이면 loginResult로 판단하기로 함
        if (isAuthError(connectResult) || connectResult.getCode() == 463) {
            loginServerResult = connectResult.getContent().get(loginRequest);
            KGLogger.debug("CoreManager", "autoLogin(loginServerResult): " + loginServerResult);

            KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
            KGLogger.debug("CoreManager", "autoLogin(handleLoginResult): " + handleLoginResult);

            return KGResult.ofResult(handleLoginResult);
        }

        // infodesk 처리
        checkInfodeskServerResult = connectResult.getContent().get(checkInfodeskRequest);
        KGLogger.debug("CoreManager", "autoLogin(infodeskServerResult): " + checkInfodeskServerResult);

        KGResult<InfodeskData> checkInfodeskResult = InfodeskManager.handleInfodeskResult(checkInfodeskServerResult);
        KGLogger.debug("CoreManager", "autoLogin(infodeskResult): " + checkInfodeskResult);

        if (!checkInfodeskResult.isSuccess()) {
            return KGResult.ofResult(checkInfodeskResult);
        }
        InfodeskData infodesk = checkInfodeskResult.getContent();
        // Applied before the login result is checked, so a later login or player failure still
        // leaves the new infodesk in place and the state at least START.
        onInfodesk(infodesk);

        // login 처리
        loginServerResult = connectResult.getContent().get(loginRequest);
        KGLogger.debug("CoreManager", "autoLogin(loginServerResult): " + loginServerResult);

        KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
        KGLogger.debug("CoreManager", "autoLogin(handleLoginResult): " + handleLoginResult);

        if (!handleLoginResult.isSuccess()) {
            return KGResult.ofResult(handleLoginResult);
        }
        loginData = handleLoginResult.getContent();

        // local player 처리
        ServerResult getLocalPlayerServerResult = connectResult.getContent().get(localPlayerRequest);
        KGLogger.debug("CoreManager", "autoLogin(getLocalPlayerServerResult): " + getLocalPlayerServerResult);

        KGResult<LocalPlayer> getLocalPlayerResult = LocalPlayerManager.handleLocalPlayerResult(getLocalPlayerServerResult);
        KGLogger.debug("CoreManager", "autoLogin(getLocalPlayerResult): " + getLocalPlayerResult);

        if (!getLocalPlayerResult.isSuccess()) {
            return KGResult.ofResult(getLocalPlayerResult);
        }
        LocalPlayer localPlayer = getLocalPlayerResult.getContent();

        // The server's idpId overwrites the account's userId before onLogin stores the account.
        // With no account, nothing is recorded.
        String idpId = (String) loginData.getProperties().get("idpId");
        KGLogger.debug("CoreManager", "autoLogin(idpId): " + idpId);

        if (!TextUtils.isEmpty(idpId)) {
            if (account != null) {
                account.putValue("userId", idpId);
            }
        }

        onLogin(localPlayer, account, loginData, true);
        return KGResult.successWith(loginData);
    }
    
    /**
     * Renews the stored login data through an IdP login with the stored account, sent as a single
     * request. It needs both stored login data and an account, otherwise 3002. It leaves infodesk,
     * localPlayer, coreState and listeners alone; on success it only saves the new login data,
     * with saving turned on.
     */
    public final synchronized KGResult<LoginData> loginWithStoredAccount() {

        LoginData loginData = AuthDataManager.getLoginData();
        IdpAccount account = AuthDataManager.getAccount();

        if (loginData == null || account == null) {
            KGLogger.error("CoreManager", "autoLogin: login data is not exist");
            return KGResult.ofCode(3002);
        }
        // step. login
        final KGResult<ServerRequest> createRequestResult;

        createRequestResult = AuthService.getIdpLoginRequest(account, AuthService.LoginType.AUTO, false);
        if (!createRequestResult.isSuccess()) {
            return KGResult.ofResult(createRequestResult);
        }

        ServerRequest loginRequest = createRequestResult.getContent();
        // login call
        ServerResult loginServerResult = ServerClient.request(loginRequest);
        KGLogger.debug("CoreManager", "autoLogin(loginServerResult): " + loginServerResult);

        KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
        KGLogger.debug("CoreManager", "autoLogin(handleLoginResult): " + handleLoginResult);

        if (!handleLoginResult.isSuccess()) {
            return KGResult.ofResult(handleLoginResult);
        } else {
            LoginData successLoginData = handleLoginResult.getContent();
            String idpId = (String) successLoginData.getProperties().get("idpId");
            KGLogger.debug("CoreManager", "autoLogin(idpId): " + idpId);

            if (!TextUtils.isEmpty(idpId)) {
                if (account != null) {
                    account.putValue("userId", idpId);
                }
            }

            // 이 경우에는 loginData, accesstoken 정도만 update 하도록 한다.
            AuthDataManager.setAuthData(successLoginData, account, true);

            return KGResult.successWith(successLoginData);
        }
    }

    /**
     * Reaches the same outcome as tryAutoLogin, but where the IdP check runs depends on the route.
     * With usable stored data it is optional, skipped when skipIdpCheck is set or there is no
     * account. When new auth data is needed, it always runs whatever skipIdpCheck says, and
     * returns 20010 when there is no account.
     */
    private synchronized KGResult<LoginData> tryAutoLoginOverHttp(Activity activity, boolean skipIdpCheck, boolean forceRefreshAuth, boolean forceRefreshToken) {
        LoginData loginData = AuthDataManager.getLoginData();
        IdpAccount account = AuthDataManager.getAccount();

        // check several conditions
        if (loginData == null) {
            KGLogger.debug("CoreManager", "autoLogin: login data is not exist");
            return KGResult.ofCode(3002);
        }
        if (account != null) {
            String idpCode = account.getIdpCode();
            if (!AuthService.isIdpCodeValid(idpCode)) {
                KGLogger.warn("CoreManager", "autoLogin: not supported idp code: " + idpCode);
                return KGResult.ofCode(3002);
            }
        }
        // check several conditions - end


        boolean isValidAuthData = AuthService.isLoginDataValid(loginData);
        boolean isNeedNewAuthData = forceRefreshAuth || !isValidAuthData;

        final KGResult<ServerRequest> createRequestResult;
        if (!isNeedNewAuthData) {
            // Step. check IdpAuthentication
            if(!skipIdpCheck && account != null) {
                KGResult<IdpAccount> checkAuthResult = IdpAuthManager.checkAuth(activity, account);
                KGLogger.debug("CoreManager", "checkAuthResult: " + checkAuthResult);

                if (!checkAuthResult.isSuccess()) {
                    return KGResult.ofResult(checkAuthResult);
                }

                IdpAccount checkAuthAccount = checkAuthResult.getContent();
                if (checkAuthAccount != null) {
                    account = checkAuthAccount; // 최신으로 저장한 account 를 사용한다.
                }
            }
            createRequestResult = AuthService.getZatLoginRequest(loginData, forceRefreshToken);
        } else {
            // null marks that the IdP route is needed; the block below builds that request.
            createRequestResult = null;
        }

        final KGResult<ServerRequest> finalCreateRequestResult;
        // Step. check IdpAuthentication
        if(createRequestResult == null) {
            if (account == null) {
                return KGResult.ofCode(20010);
            }

            // step. IdpAuthentication 정보가 유효한지 검증
            KGResult<IdpAccount> checkAuthResult = IdpAuthManager.checkAuth(activity, account);
            KGLogger.debug("CoreManager", "checkAuthResult: " + checkAuthResult);

            if (!checkAuthResult.isSuccess()) {
                return KGResult.ofResult(checkAuthResult);
            }

            IdpAccount checkAuthAccount = checkAuthResult.getContent();
            if (checkAuthAccount != null) {
                account = checkAuthAccount; // 최신으로 저장한 account 를 사용한다.
            }
            finalCreateRequestResult = AuthService.getIdpLoginRequest(account, AuthService.LoginType.AUTO, forceRefreshToken);
        } else {
            finalCreateRequestResult = createRequestResult;
        }


        if(!finalCreateRequestResult.isSuccess()) {
            return KGResult.ofResult(finalCreateRequestResult);
        }

        ServerRequest loginRequest = finalCreateRequestResult.getContent();

        // loginRequest api call and infodesk api call
        ServerRequest checkInfodeskRequest = InfodeskManager.createInfodeskRequest();
        // There is no second list here. The player request needs the player id and zat from the
        // login response, so it is sent separately after login succeeds.
        KGResult<Map<ServerRequest, ServerResult>> connectResult = ServerClient.connect(Arrays.asList(loginRequest, checkInfodeskRequest), null);
        KGLogger.debug("CoreManager", "autoLogin(connectResult): " + connectResult);
        if (!connectResult.isSuccess()) {
            if (connectResult.getContent() == null) {
                return KGResult.ofResult(connectResult);
            }
        }

        ServerResult loginServerResult;
        ServerResult checkInfodeskServerResult;

        // 2차 인증이 완료되지 않거나 maintenance 상태이면 loginResult로 판단하기로 함
        if (isAuthError(connectResult) || connectResult.getCode() == 463) {
            loginServerResult = connectResult.getContent().get(loginRequest);
            KGLogger.debug("CoreManager", "autoLogin(loginServerResult): " + loginServerResult);

            KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
            KGLogger.debug("CoreManager", "autoLogin(handleLoginResult): " + handleLoginResult);

            return KGResult.ofResult(handleLoginResult);
        }


        // infodesk 처리
        checkInfodeskServerResult = connectResult.getContent().get(checkInfodeskRequest);
        KGLogger.debug("CoreManager", "autoLogin(infodeskServerResult): " + checkInfodeskServerResult);

        KGResult<InfodeskData> checkInfodeskResult = InfodeskManager.handleInfodeskResult(checkInfodeskServerResult);
        KGLogger.debug("CoreManager", "autoLogin(infodeskResult): " + checkInfodeskResult);

        if (!checkInfodeskResult.isSuccess()) {
            return KGResult.ofResult(checkInfodeskResult);
        }
        InfodeskData infodesk = checkInfodeskResult.getContent();
        onInfodesk(infodesk);

        // login 처리
        loginServerResult = connectResult.getContent().get(loginRequest);
        KGLogger.debug("CoreManager", "autoLogin(loginServerResult): " + loginServerResult);

        KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
        KGLogger.debug("CoreManager", "autoLogin(handleLoginResult): " + handleLoginResult);

        if (!handleLoginResult.isSuccess()) {
            return KGResult.ofResult(handleLoginResult);
        }
        // loginData now holds the server's fresh copy, so the player request below uses the new
        // player id and zat, not the stored ones.
        loginData = handleLoginResult.getContent();

        // local player 처리
        ServerRequest localPlayerRequest = LocalPlayerManager.createLocalPlayerRequest(config.getAppId(), loginData.getPlayerId(), loginData.getZatToken().zat);

        // local player api call
        ServerResult getLocalPlayerServerResult = ServerClient.request(localPlayerRequest);
        KGLogger.debug("CoreManager", "autoLogin(getLocalPlayerServerResult): " + getLocalPlayerServerResult);

        KGResult<LocalPlayer> getLocalPlayerResult = LocalPlayerManager.handleLocalPlayerResult(getLocalPlayerServerResult);
        KGLogger.debug("CoreManager", "autoLogin(getLocalPlayerResult): " + getLocalPlayerResult);

        if (!getLocalPlayerResult.isSuccess()) {
            return KGResult.ofResult(getLocalPlayerResult);
        }
        LocalPlayer localPlayer = getLocalPlayerResult.getContent();

        String idpId = (String) loginData.getProperties().get("idpId");
        KGLogger.debug("CoreManager", "autoLogin(idpId): " + idpId);

        if (!TextUtils.isEmpty(idpId)) {
            if (account != null) {
                account.putValue("userId", idpId);
            }
        }

        onLogin(localPlayer, account, loginData, true);
        return KGResult.successWith(loginData);
    }

    /**
     * Manual IdP login. The infodesk is requested together with the login only when none is held
     * or it needs a reload; otherwise the current infodesk stays. login checks that account is not
     * null before calling, and saveAuthData is passed on to onLogin.
     */
    private synchronized KGResult<LoginData> loginInternal(IdpAccount account, boolean saveAuthData) {

        // loginRequest api call and infodesk api call
        KGResult<ServerRequest> createLoginRequestResult = AuthService.getIdpLoginRequest(account, AuthService.LoginType.MANUAL, false);
        if (!createLoginRequestResult.isSuccess()) {
            return KGResult.ofResult(createLoginRequestResult);
        }

        ServerRequest loginRequest = createLoginRequestResult.getContent();

        List<ServerRequest> requestList = new ArrayList<>();
        requestList.add(loginRequest);

        ServerRequest checkInfodeskRequest = null;
        boolean isNeedReload = false;

        // Example: an infodesk is held and needsReload is false, so only the login request is
        // sent, checkInfodeskRequest stays null and the infodesk block below is skipped.
        if (infodesk == null || infodesk.needsReload()) {
            // 값을 읽어올 수 없거나, 값이 필수로 갱신해야 되는 경우
            isNeedReload = true;
        }

        if (isNeedReload) {
            checkInfodeskRequest = InfodeskManager.createInfodeskRequest();
            requestList.add(checkInfodeskRequest);
        }

        KGResult<Map<ServerRequest, ServerResult>> connectResult = ServerClient.connect(requestList, null);
        KGLogger.debug("CoreManager", "loginInternal(connectResult): " + connectResult);

        if (!connectResult.isSuccess()) {
            if (connectResult.getContent() == null) {
                return KGResult.ofResult(connectResult);
            }
        }

        ServerResult loginServerResult;
        ServerResult checkInfodeskServerResult;

        if(checkInfodeskRequest != null) {
            checkInfodeskServerResult = connectResult.getContent().get(checkInfodeskRequest);
            KGLogger.debug("CoreManager", "loginInternal(infodeskServerResult): " + checkInfodeskServerResult);
    
            KGResult<InfodeskData> checkInfodeskResult = InfodeskManager.handleInfodeskResult(checkInfodeskServerResult);
            KGLogger.debug("CoreManager", "loginInternal(infodeskResult): " + checkInfodeskResult);
    
            if (!checkInfodeskResult.isSuccess()) {
                return KGResult.ofResult(checkInfodeskResult);
            }
            InfodeskData infodesk = checkInfodeskResult.getContent();
            onInfodesk(infodesk);
        }

        loginServerResult = connectResult.getContent().get(loginRequest);
        KGLogger.debug("CoreManager", "loginInternal(loginServerResult): " + loginServerResult);

        KGResult<LoginData> handleLoginResult = AuthService.handleLoginResult(loginServerResult);
        KGLogger.debug("CoreManager", "loginInternal(handleLoginResult): " + handleLoginResult);
        if (!handleLoginResult.isSuccess()) {
            return KGResult.ofResult(handleLoginResult);
        }
        LoginData loginData = handleLoginResult.getContent();

        // local player 처리
        ServerRequest localPlayerRequest = LocalPlayerManager.createLocalPlayerRequest(config.getAppId(), loginData.getPlayerId(), loginData.getZatToken().zat);

        // local player api call
        ServerResult getLocalPlayerServerResult = ServerClient.request(localPlayerRequest);
        KGLogger.debug("CoreManager", "loginInternal(getLocalPlayerServerResult): " + getLocalPlayerServerResult);

        KGResult<LocalPlayer> getLocalPlayerResult = LocalPlayerManager.handleLocalPlayerResult(getLocalPlayerServerResult);
        KGLogger.debug("CoreManager", "loginInternal(getLocalPlayerResult): " + getLocalPlayerResult);

        if (!getLocalPlayerResult.isSuccess()) {
            return KGResult.ofResult(getLocalPlayerResult);
        }
        LocalPlayer localPlayer = getLocalPlayerResult.getContent();

        String idpId = (String) loginData.getProperties().get("idpId");
        KGLogger.debug("CoreManager", "loginInternal(idpId): " + idpId);

        if (!TextUtils.isEmpty(idpId)) {
            // account has no null check here because login rejects a null account with 4000 before
            // reaching this.
            account.putValue("userId", idpId);
        }

        onLogin(localPlayer, account, loginData, saveAuthData);
        return KGResult.successWith(loginData);

    }

    // 인포데스크 주기적 갱신 타이머를 시작한다
    private void startInfodeskRefresh() {
        // When the stopAutoRefreshInfodesk option is present, any running refresh is stopped and
        // none starts. Otherwise the timer is rebuilt only when none is running or the interval
        // has changed, so repeated calls from onLogin and handleInfodesk keep the running timer.
        if (InfodeskHelper.hasKey("stopAutoRefreshInfodesk")) {
            KGLogger.debug("CoreManager", "App option has key: 'autoRefreshInfodesk'. Auto refresh infodesk off.");
            stopInfodeskTimer();
            return;
        }

        // Converts minutes to milliseconds. For example, a value of 5 gives 5 × 60 × 1000 = 300000
        // ms between runs, and the first run also comes after 300000 ms.
        long refreshInfodeskIntervalInMin = InfodeskHelper.getLongInRange("refreshInfodeskIntervalMin", 5, 1, 60);
        long refreshInfodeskIntervalInMs = refreshInfodeskIntervalInMin * 60 * 1000;

        if (refreshInfodeskIntervalInMs > 0) {
            if (infodeskTimer == null || refreshInfodeskIntervalInMs != infodeskRefreshInterval) {
                infodeskRefreshInterval = refreshInfodeskIntervalInMs;
                KGLogger.verbose("CoreManager", "Start refresh infodesk timer, interval: " + infodeskRefreshInterval);
                synchronized (infodeskLock) {
                    if (infodeskTimer != null) {
                        stopInfodeskTimer();
                    }
                    KGLogger.info("CoreManager", "interval: " + infodeskRefreshInterval);
                    // Each run fetches and applies the infodesk, then runs the reload checks
                    // through handleInfodesk with isReload true. handleInfodesk calls
                    // startInfodeskRefresh again, so a changed interval option takes effect from
                    // that run.
                    Runnable command = new Runnable() {
                        @Override
                        public void run() {
                            KGLogger.debug("CoreManager", "requestInfodesk");
                            KGResult<InfodeskData> infodeskResult = loadInfodesk();
                            InfodeskData infodesk = infodeskResult.getContent();
                            if (infodesk == null) {
                                KGLogger.error("CoreManager", "refresh infodesk: null!!!");
                            } else {
                                KGLogger.info("CoreManager", "refresh infodesk:" + infodesk);
                                handleInfodesk(activity, infodesk, true);
                            }
                        }
                    };

                    infodeskTimer = new RepeatingTimer(command, infodeskRefreshInterval, infodeskRefreshInterval);
                    infodeskTimer.start();
                }
            }
        }
    }

    /**
     * Stores the infodesk, raises the state to START, and pushes infodesk settings into
     * ServerClient, the presence heartbeat and the sending rates of the two loggers. Null input is
     * ignored and changes nothing. Synchronized because it writes coreState, which onLogin and
     * onLogout also write.
     */
    private synchronized void onInfodesk(InfodeskData infodesk) {
        KGLogger.debug("CoreManager", "onInfodesk: " + infodesk);

        if (infodesk == null) {
            return;
        }
        this.infodesk = infodesk;

        // Only raises the state, so an infodesk refresh during LOGIN keeps LOGIN.
        if (coreState.ordinal() < CoreState.START.ordinal()) {
            coreState = CoreState.START;
        }

        ServerClient.updateSettings();
        PresenceService.setHeartbeatInterval(InfodeskHelper.getLongInRange("heartbeatInterval", 120000L, 120000L, 3600000L));

        ApiCallLogger.setSendingPercent(InfodeskHelper.getInt("PercentOfSendingAPICallLog", 0)); // api log 전송 비율
        EventLogger.setSendingPercent(InfodeskHelper.getInt("PercentOfSendingErrorLog", 100));  // error log 전송 비율
    }

    /**
     * The first run, with isReload false, goes through the infodesk, content and (when push is
     * supported) push checks in order and stops at the first failure. Code 9900 from the first two
     * also ends the process. A reload runs only the reload check and returns its result, success
     * or not. A null infodesk returns 9999.
     */
    protected final KGResult<Void> handleInfodesk(Activity activity, InfodeskData infodesk, boolean isReload) {
        KGLogger.debug("CoreManager", "handleInfodesk: " + infodesk);

        if (infodesk == null) {
            return KGResult.ofCode(9999);
        }

        // The heartbeat URL is registered again on every call from the current connection type, so
        // a refresh can switch it.
        if (InfodeskHelper.getServerConnectionType() == InfodeskHelper.ServerConnectionType.https && InfodeskHelper.isUseHttpHeartbeat()) {
            OpenApiService.registerApiUrl(PresenceService.PresenceUrls.heartbeatUrl, "v3/player/heartbeat");
        } else {
            OpenApiService.registerApiUrl(PresenceService.PresenceUrls.heartbeatUrl, "NOTUSED");
        }

        startInfodeskRefresh();

        InfodeskChecker.setInfodesk(infodesk);

        if (! isReload) {
            KGResult<Void> checkInfodeskResult = InfodeskChecker.check(activity, infodesk);
            if (!checkInfodeskResult.isSuccess()) {
                if (checkInfodeskResult.getCode() == 9900) {
                    AppUtil.finishAndKillProcess(activity);
                }
                return KGResult.ofResult(checkInfodeskResult);
            }

            KGResult<Void> checkContentResult = ContentChecker.check(activity);
            if(!checkContentResult.isSuccess()) {
                if (checkContentResult.getCode() == 9900) {
                    AppUtil.finishAndKillProcess(activity);
                }
                return KGResult.ofResult(checkContentResult);
            }

            if(FeatureManager.isFeatureSupported(FeatureManager.Feature.push)){
                boolean checkPushResult = PushChecker.check(activity);
                if (!checkPushResult) {
                    KGLogger.error("CoreManager", "Push Check Result: " + checkPushResult);
                    return KGResult.ofCode(3000);
                }
                // Firebase is initialised only after the push check passes.
                FirebaseApp.initializeApp(activity);
            }
        } else {
            KGResult<Void> checkInfodeskResult = InfodeskChecker.checkOnReload(activity, infodesk);
            if (!checkInfodeskResult.isSuccess() && checkInfodeskResult.getCode() == 9900) {
                AppUtil.finishAndKillProcess(activity);
            }
            return KGResult.ofResult(checkInfodeskResult);
        }

        return KGResult.success();
    }

    /**
     * Stores the player, sets LOGIN, stores the auth data, cancels any pending pause close, starts
     * the infodesk refresh, then posts the player's id to every listener. Each caller gets here
     * only after its login and player results succeeded.
     */
    private synchronized void onLogin(final LocalPlayer player, final IdpAccount account, final LoginData loginData, boolean saveAuthData) {
        KGLogger.debug("CoreManager", "onLogin: " + saveAuthData);
        this.localPlayer = player;

        this.coreState = CoreState.LOGIN;
        AuthDataManager.setAuthData(loginData, account, saveAuthData);

        // Without this, a pause issued during login would close the new connection when its delay
        // ended.
        cancelPauseTimer();

        startInfodeskRefresh();

        synchronized (listeners) {
            for (final CoreListener listener : listeners) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogin(player.getPlayerId());
                    }
                });
            }
        }
    }

    /**
     * Null and the codes 401, 4010 and 461 count as auth errors. 463 is not among them, which is
     * why the login paths test it separately.
     */
    public static boolean isAuthError(KGResult<?> result) {
        if (result == null) {
            return true;
        }

        if (result.getCode() == 401) {
            return true;
        }

        if (result.getCode() == 4010) {
            return true;
        }

        if (result.getCode() == 461) {
            return true;
        }
        return false;
    }

    /**
     * Code 3002 returns without touching the connection. Auth errors end the session through
     * idpLogout, which needs INIT, and every other code only closes the connection. Example: 4001
     * from an exception closes only; 401 runs idpLogout and then closes.
     */
    private synchronized void onLoginFailed(KGResult<?> result, IdpAccount account) {
        KGLogger.debug("CoreManager", "onLoginFailed: " + result.getCode());

        if (result.getCode() == 3002) {
            return;
        }

        if (isAuthError(result)) {
            // idpLogout ends in onLogout, which clears stored auth data and drops LOGIN back
            // to START.
            KGResult<Void> logoutResult = idpLogout(account);
            KGLogger.debug("CoreManager", "logoutResult: " + logoutResult);
        }
        ServerClient.close();
    }

    /**
     * Logout handling. LOGIN becomes START, while INIT and NOT_INIT are kept.
     * Player, auth data, connection and infodesk timer are cleared, and the player id is passed to
     * listeners.
     */
    public final synchronized void onLogout(String playerId) {
        KGLogger.debug("CoreManager", "onLogout");

        // Example: LOGIN becomes START, START stays START, and INIT stays INIT.
        if (coreState.ordinal() >= CoreState.START.ordinal()) {
            coreState = CoreState.START;
        }

        localPlayer = null;

        // After this, getPlayerId and hasLoginData give their empty results, so callers capture
        // the player id before calling onLogout.
        AuthDataManager.clearAuthData(activity);

        ServerClient.close();

        stopInfodeskTimer();

        synchronized (listeners) {
            for (final CoreListener listener : listeners) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogout(playerId);
                    }
                });
            }
        }
    }

    /**
     * Called by the login entry points, onLogin, connect, resume and pause itself. cancel(false)
     * does not interrupt a task already running, but clearing paused first makes such a task skip
     * the close if it has not yet tested the flag.
     */
    private void cancelPauseTimer(){
        KGLogger.debug("CoreManager", "cancelPauseTimer");
        paused = false;

        try {
            // if pauseTimerFuture is running
            if (pauseTimerFuture != null) {
                pauseTimerFuture.cancel(false);
                pauseTimerFuture = null;
            }
        } catch (Exception e) {
            KGLogger.debug("CoreManager", e.toString(), e);
        }
    }

    /**
     * All callbacks are posted to the UI thread through UiThreadManager, never called on the
     * thread that caused the event. A listener implements only the events it needs.
     */
    public interface CoreListener {
        default void onLogin(String playerId) {}

        default void onConnected() {}

        default void onLogout(String playerId) {}

        default void onPause() {}

        default void onReconnectFailed(KGResult<LoginData> result) {}
    }
}
