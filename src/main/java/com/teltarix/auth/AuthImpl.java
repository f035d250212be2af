/*
 * Runs the login, connect and logout flows on top of CoreManager, IdpAuthManager and
 * AgreementManager. loginWithoutUI validates its input and blocks re-entry through
 * loginInProgress. It may run the birthday check and then calls loginWithIdp, which switches away
 * from a different IDP, signs in to the IDP and passes the account to loginInternal. loginInternal
 * checks agreements and logs in to the core, and it hands codes 461 and 463 to handleLoginResult.
 * Dialogs are posted to the UI thread while the calling thread waits on a ResultWaiter.
 * registerCallbacks wires activity results, reconnect failures and post-login push registration.
 */
package com.teltarix.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.teltarix.KGAuthActivity;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.SystemInfo;
import com.teltarix.auth.agreement.AgreementManager;
import com.teltarix.auth.dialog.DismissAndExitListener;
import com.teltarix.auth.dialog.LoginStatusManager;
import com.teltarix.auth.dialog.ShowDatePickerTask;
import com.teltarix.core.CoreImpl;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.core.UiThreadManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.idp.IdpAuthManager;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.permission.DialogHelper;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.player.LocalPlayerManager;
import com.teltarix.promotion.UrlPromotionManager;
import com.teltarix.push.PushService;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.AppUtil;
import com.teltarix.util.ResourceHelper;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.Stopwatch;

/**
 * Static entry points for login, connect and logout. Results wrap lower-level failures so callers
 * see the lower-level result code.
 */
public class AuthImpl {
    /**
     * True only while loginWithoutUI is inside its try block; the finally block clears it on every
     * path, including exceptions.
     */
    private static boolean loginInProgress = false;
    private static boolean reconnectPending = false;

    /**
     * Activity results go to CoreImpl. Reconnect failures are re-handled, and each login triggers
     * push-token registration when that feature is enabled.
     */
    public static void registerCallbacks() {
        AuthActivityManager.getInstance().addResultListener(new KGAuthActivity.ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                CoreImpl.onActivityResult(requestCode, resultCode, intent);
            }
        });

        CoreManager.getInstance().addListener(new CoreManager.CoreListener() {

            @Override
            public void onReconnectFailed(final KGResult<LoginData> loginResult) {
                KGLogger.debug("AuthImpl", "onReconnectLoginFailed: " + loginResult);
                ThreadPoolManager.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult(CoreImpl.getCurrentActivity(), null, loginResult, false);
                    }
                });
            }

            @Override
            public void onLogin(String playerId) {
                if (FeatureManager.isFeatureSupported(FeatureManager.Feature.push)) {
                    ThreadPoolManager.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            KGLogger.info("PushService", "register");
                            try {
                                String token = PushService.getPushToken();
                                if (TextUtils.isEmpty(token)) {
                                    KGLogger.warn("PushService", "GCM Push Register Failed");
                                } else {
                                    {
                                        // A match with the stored pushToken is only logged;
                                        // registration below still runs.
                                        String prevToken = (String) CoreManager.getInstance().localPlayer.getValue("pushToken");
                                        if (token.equals(prevToken)) {
                                            KGLogger.verbose("PushService", "push token already registered: " + prevToken);
                                        }
                                    }

                                    KGResult apiResult = PushService.registerToken(token);
                                    KGLogger.info("PushService", "registerDeviceToken: " + apiResult);
                                }
                            } catch (Exception e) {
                                KGLogger.error("PushService", e.toString(), e);
                            }
                        }
                    });
                }
            }
        });
    }

    public static KGResult<Void> loginWithoutUI(Activity activity,
                                                String idpCode,
                                                String accessToken,
                                                boolean isAutoLogin) {
        KGLogger.debug("AuthImpl", "loginWithoutUI: " + idpCode);
        // Checks run in order: null activity or empty idpCode give 4000, starting without
        // auto-login or a login already running give 4003, and an existing session gives success.
        // None of these early returns reach the stopwatch, so writeClientApiCall does not record
        // them.
        if (activity == null) {
            return KGResult.ofCodeAndDesc(4000, "activity is null");
        }
        if (TextUtils.isEmpty(idpCode)) {
            return KGResult.ofCodeAndDesc(4000, "idpCode is null");
        }
        if (!isAutoLogin && CoreImpl.isStarting()) {
            return KGResult.ofCodeAndDesc(4003, "starting");
        }
        if (loginInProgress) {
            return KGResult.ofCodeAndDesc(4003, "login/connect already called");
        }

        KGResult apiResult = null;

        if (CoreManager.getInstance().isLoggedIn()) {
            return KGResult.success();
        }

        Stopwatch stopwatch = com.teltarix.util.Stopwatch.start("KGSession.login");

        try {
            loginInProgress = true;

            {
                // The birthday step runs only when userAgeCheck is above 0 and the lower-cased
                // value from SystemInfo.getDeviceId() is "us". With the default -1, the step is
                // skipped.
                int userAgeCheck = InfodeskHelper.getInt("userAgeCheck", -1);
                String countryCode = SystemInfo.getDeviceId();

                if (userAgeCheck > 0 && countryCode.toLowerCase().equals("us")) {
                    // 생일 팝업 처리
                    {
                        // The picker is posted to the UI thread, and this thread waits for it to
                        // put a KGResult into resultWaiter.
                        ResultWaiter resultWaiter = ResultWaiter.create();
                        UiThreadManager.runOnUiThread(new ShowDatePickerTask(activity, userAgeCheck, resultWaiter));
                        resultWaiter.await(-1L);
                        KGResult showResult = (KGResult)resultWaiter.result;
                        if (!showResult.isSuccess()) {
                            // A cancelled date picker ends the login with 9001. The finally block
                            // still clears loginInProgress and records the call with it.
                            apiResult = KGResult.ofCodeAndDesc(9001, "User have to select user's birthday. User canceled.");
                            return apiResult;
                        }

                        boolean oldEnough = (boolean) showResult.getContent();
                        // A too-young answer shows the age-limit dialog with
                        // DismissAndExitListener and waits for it. Once the wait returns,
                        // execution continues to loginWithIdp.
                        if (!oldEnough) {
                            // 연령 제한 팝업
                            {
                                KGLogger.debug("LoginUIManager", "showAgeLimitPopup");

                                ResultWaiter dialogWaiter = ResultWaiter.create();
                                AlertDialog.Builder builder = DialogHelper.createBuilder(activity);
                                // The age limit, userAgeCheck, is passed as the format argument of
                                // the message.
                                builder.setMessage(ResourceHelper.getString(activity, "kakao_game_sdk_coppa_game_warning", new Object[]{userAgeCheck}));
                                builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DismissAndExitListener(dialogWaiter, activity));

                                // The dialog is not cancelable, so only the OK button with
                                // DismissAndExitListener releases dialogWaiter.
                                builder.setCancelable(false);

                                DialogHelper.showDialog(builder);
                                dialogWaiter.await(-1L);
                            }

                        }
                    }
                }
            }

            apiResult = loginWithIdp(activity, idpCode, accessToken);

            return apiResult;
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, apiResult, stopwatch.elapsed());

            loginInProgress = false;
        }
        return apiResult;
    }

    /**
     * If a session exists with the same IDP code (case-insensitive), this returns success; a
     * different IDP is logged out first. A null current account throws inside the try and comes
     * back as 4001.
     */
    private static KGResult<Void> loginWithIdp(Activity activity,
                                               String idpCode,
                                               String accessToken) {
        KGResult apiResult;

        try {
            if (CoreManager.getInstance().isLoggedIn()) {
                if (idpCode.equalsIgnoreCase(getCurrentAccount().getIdpCode())) {
                    return KGResult.success();
                } else {
                    KGResult logoutResult = CoreManager.getInstance().logout();
                    if (!logoutResult.isSuccess()) {
                        return KGResult.ofResult(logoutResult);
                    } else {
                        // Local cleanup runs only after the core logout succeeds; a failed logout
                        // is returned and the new login is not attempted.
                        CoreImpl.onLogout();
                        AgreementManager.clearAgreementData();
                    }
                }
            }

            KGResult idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode, accessToken);
            KGLogger.debug("AuthImpl", "idpLoginResult: " + idpLoginResult);
            if (!idpLoginResult.isSuccess()) {
                return KGResult.ofResult(idpLoginResult);
            }

            // The content of a successful idpLogin is taken to be an IdpAccount.
            IdpAccount account = (IdpAccount) idpLoginResult.getContent();
            KGResult loginResult = loginInternal(activity, account, true);
            KGLogger.debug("AuthImpl", "loginResult: " + loginResult);
            if (!loginResult.isSuccess()) {
                return KGResult.ofResult(loginResult);
            } else {
                // The account is persisted and CoreManager.onStarted runs only after the core
                // login succeeds.
                AuthDataManager.setAccount(account);
                CoreManager.onStarted(activity);
            }

            apiResult = KGResult.success();
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
        }
        return apiResult;
    }

    /**
     * Accounts of every IDP other than the KGIdpCode constant compared here must pass the LOGIN
     * agreement check first.
     */
    public static KGResult<Void> loginInternal(Activity activity,
                                               IdpAccount account,
                                               boolean notifyLoginEvent) {
        KGLogger.info("AuthImpl", "loginInternal: " + account);
        KGResult apiResult;

        try {

            if (account == null) {
                return KGResult.ofCodeAndDesc(4000, "account is null");
            }

            if (!KGIdpProfile.KGIdpCode.Kakao.value.equals(account.getIdpCode())) {
                KGResult checkAgreementResult = AgreementManager.checkAgreement(activity, account, AgreementManager.AgreementCheckType.LOGIN);
                KGLogger.debug("AuthImpl", "checkAgreementResult: " + checkAgreementResult);
                if (!checkAgreementResult.isSuccess()) {
                    return KGResult.ofResult(checkAgreementResult);
                }
            }

            // A successful login marks agreements complete and checks URL promotions.
            KGResult<LoginData> loginResult = CoreManager.getInstance().login(account, true);
            if (loginResult.isSuccess()) {
                AgreementManager.onLoginCompleted();
                UrlPromotionManager.checkUrlPromotion(activity);
                return KGResult.success();
            }

            // For codes other than 461 and 463, handleLoginResult returns success, so the original
            // failure is returned below: a 500 from login comes back as 500.
            KGResult handleResult = handleLoginResult(activity, account, loginResult, true);
            // For 463, accepting removal cancellation gives success, while declining, or having no
            // account, gives 463, which is turned into 9001.
            if (loginResult.getCode() == 463) {
                if (handleResult.isSuccess()) {
                    return KGResult.success();
                } else if (handleResult.getCode() == 463) {
                    return KGResult.ofCode(9001);
                }
                return KGResult.ofResult(handleResult);
            }

            // A 461 arrives here as 9900 and is returned.
            if (!handleResult.isSuccess()) {
                return KGResult.ofResult(handleResult);
            }

            apiResult = KGResult.ofResult(loginResult);
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
        }
        return apiResult;
    }

    /**
     * Mirrors loginInternal with the CONNECT agreement type and CoreManager.connect. It never
     * calls handleLoginResult, so every connect failure is returned as is.
     */
    public static KGResult<Void> connectInternal(Activity activity,
                                                 IdpAccount account,
                                                 boolean notifyLoginEvent) {
        KGLogger.info("AuthImpl", "connectInternal: " + account);
        KGResult apiResult;

        try {
            if (account == null) {
                return KGResult.ofCodeAndDesc(4000, "account is null");
            }

            if (!KGIdpProfile.KGIdpCode.Kakao.value.equals(account.getIdpCode())) {
                KGResult checkAgreementResult = AgreementManager.checkAgreement(activity, account, AgreementManager.AgreementCheckType.CONNECT);
                KGLogger.debug("AuthImpl", "checkAgreementResult: " + checkAgreementResult);
                if (!checkAgreementResult.isSuccess()) {
                    return KGResult.ofResult(checkAgreementResult);
                }
            }

            KGResult loginResult = CoreManager.getInstance().connect(account, true);
            KGLogger.debug("AuthImpl", "connectResult: " + loginResult);
            if (!loginResult.isSuccess()) {
                return KGResult.ofResult(loginResult);
            }

            AgreementManager.onLoginCompleted();

            apiResult = KGResult.success();
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
        }
        return apiResult;
    }

    /**
     * Not being logged in gives 3002. Every path that passes the stopwatch start, including
     * failures and exceptions, is recorded in the finally block.
     */
    public static KGResult<Void> logout(Activity activity,
                                        boolean requestIdpLogout) {
        KGLogger.info("AuthImpl", "logout: " + requestIdpLogout);
        KGResult apiResult = null;

        Stopwatch stopwatch = com.teltarix.util.Stopwatch.start("KGSession.logout");
        try {
            if (!CoreManager.getInstance().isLoggedIn()) {
                apiResult = KGResult.ofCode(3002);
                return apiResult;
            }

            String idpCode = CoreManager.getInstance().getCurrentIdpAccount().getIdpCode();

            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(activity);

            {
                KGResult logoutResult = CoreManager.getInstance().logout();
                if (!logoutResult.isSuccess()) {
                    apiResult = KGResult.ofResult(logoutResult);
                    return apiResult;
                } else {
                    // Local session and agreement state are cleared only after the core logout
                    // succeeds.
                    CoreImpl.onLogout();
                    AgreementManager.clearAgreementData();
                }
            }

            apiResult = KGResult.success();
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, apiResult, stopwatch.elapsed());
        }
        return apiResult;
    }

    /**
     * 461 shows the restriction popup, logs out of the IDP, finishes the activity, exits the app
     * and returns 9900. 463 offers to cancel a pending removal. All other codes return success,
     * and an exception 4001.
     */
    public static KGResult<Void> handleLoginResult(Activity activity,
                                                   IdpAccount account,
                                                   KGResult<LoginData> loginDataResult,
                                                   boolean notifyLoginEvent) {
        KGLogger.debug("AuthImpl", "handleLoginResult: " + loginDataResult);
        try {
            // The restriction popup's outcome is only logged; the IDP logout and process exit
            // follow whatever the user did.
            if (loginDataResult.getCode() == 461) {
                {
                    KGResult showResult = LoginStatusManager.showPunishment(activity, loginDataResult.getContent());
                    KGLogger.debug("AuthImpl", "showResult: " + showResult);
                }

                {
                    // The account can be null here when called from the reconnect listener.
                    KGResult logoutResult = CoreManager.getInstance().idpLogout(account);
                    KGLogger.debug("AuthImpl", "logoutResult: " + logoutResult);
                }

                AppUtil.finishAndKillProcess(activity);

                return KGResult.ofCode(9900);
            } else if (loginDataResult.getCode() == 463) {
                // With no account, a login cannot be retried, so 463 is returned without showing
                // the dialog.
                if (account == null) {
                    return KGResult.ofCode(463);
                }

                LoginData loginData = loginDataResult.getContent();

                KGResult showResult = LoginStatusManager.showUnregister(activity, loginData);
                KGLogger.debug("AuthImpl", "showResult: " + showResult);

                // Declining the removal cancellation signs out of the IDP and returns 463, which
                // loginInternal maps to 9001.
                if (!showResult.isSuccess()) {
                    KGResult idpLogoutResult = CoreManager.getInstance().idpLogout(account);
                    KGLogger.debug("AuthImpl", "idpLogoutResult: " + idpLogoutResult);

                    return KGResult.ofCode(463);
                } else {
                    String playerId = loginData.getPlayerId();
                    // Accepting cancels the pending removal for the player id from the login data,
                    // then logs in again with notifyLoginEvent; the first failure in either step
                    // is returned.
                    KGResult cancelResult = LocalPlayerManager.cancelRemoval(playerId);
                    KGLogger.debug("AuthImpl", "cancelResult: " + cancelResult);

                    if (!cancelResult.isSuccess()) {
                        return KGResult.ofResult(cancelResult);
                    }

                    KGResult authorizeResult = CoreManager.getInstance().login(account, notifyLoginEvent);
                    KGLogger.debug("AuthImpl", "authorizeResult: " + authorizeResult);

                    if (!authorizeResult.isSuccess()) {
                        return KGResult.ofResult(authorizeResult);
                    }
                }
            }
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
        return KGResult.success();
    }

    /**
     * Returns the core's current IDP account, or null when there is none or the lookup throws.
     */
    private static IdpAccount getCurrentAccount() {
        try {
            CoreManager coreManager = CoreManager.getInstance();
            IdpAccount account = coreManager.getCurrentIdpAccount();
            if (account != null) {
                return account;
            }
        } catch (Exception e) {
            KGLogger.error("AuthImpl", e.toString(), e);
        }
        return null;
    }

    /**
     * The flag is a plain static field, read here without any lock.
     */
    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    public static boolean isReconnectPending() {
        return reconnectPending;
    }
}
