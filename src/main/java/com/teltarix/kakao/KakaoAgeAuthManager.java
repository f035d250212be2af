/*
 * Decides whether the signed-in Kakao user passes the game's age limit. checkAgeAuth reads the
 * user's age-auth status from the Kakao SDK through checkAgeAuthImpl and compares it with infodesk
 * and config settings. When needed, it shows a guide dialog, the SDK verification screen, and a
 * failure or age-limit dialog; with isForce, these can log the user out and end the process. Each
 * SDK call and dialog runs on the UI thread while the calling thread blocks on a ResultWaiter
 * until a callback or button releases it, and a successful verification re-enters checkAgeAuth to
 * read the status again.
 */
package com.teltarix.kakao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.kakao.auth.AgeAuthParamBuilder;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.auth.callback.AccountResponseCallback;
import com.kakao.game.ReachAgeAuthParamBuilder;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.auth.AuthDataManager;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.core.UiThreadManager;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.permission.DialogHelper;
import com.teltarix.permission.PermissionManager;
import com.teltarix.util.AppUtil;
import com.teltarix.util.DateUtils;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.ResourceHelper;
import com.teltarix.util.Stopwatch;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 카카오 연령 인증 처리
 */
public class KakaoAgeAuthManager
{
    private static Context appContext = null;
    /**
     * Authentication time string from the latest successful age-auth query; each successful query
     * overwrites it.
     */
    private static String authenticatedAt = "";
    /**
     * CI from the latest query, updated only for reach board games; otherwise it keeps its
     * previous value and stays empty until such a query succeeds.
     */
    private static String ci = "";

    public static void init(Context context)
    {
        appContext = context;
    }

    /**
     * Returns the cached value without querying; fetchCi gets a fresh one.
     */
    public static String getCi()
    {
        return ci;
    }

    private static boolean isReachBoardGame()
    {
        // Read and logged on every call. It decides whether the CI is requested and cached, and
        // whether a missing CI or an expired authentication forces re-verification.
        boolean reachBoardGame = InfodeskHelper.isGamesRichBoard();

        KGLogger.info("KakaoAgeAuthManager", "If this game is a reach_board_game: " + (reachBoardGame ? "true" : "false"));

        return reachBoardGame;
    }

    private static boolean isAgeAuthOnLogin()
    {
        // Only a config value equal to "true", ignoring case, enables it; a missing key reads as
        // false. Once it is enabled, forced checks no longer skip the verification dialog.
        String value = (String) CoreManager.getInstance().config.get("ageAuthOnLogin");
        if (value != null && value.equalsIgnoreCase("true"))
            return true;

        return false;
    }

    private static AuthService.AgeLimit getAgeLimit()
    {
        // Infodesk limits of 12, 15 and 18 map to the matching SDK limits; any other number,
        // including 19 or 0, falls through to LIMIT_19.
        int ageLimit = InfodeskHelper.getAgeLimit();

        KGLogger.info("KakaoAgeAuthManager", "age limit: " + ageLimit);

        if (ageLimit == 12)
            return AuthService.AgeLimit.LIMIT_12;
        else if (ageLimit == 15)
            return AuthService.AgeLimit.LIMIT_15;
        else if (ageLimit == 18)
            return AuthService.AgeLimit.LIMIT_18;

        return AuthService.AgeLimit.LIMIT_19;
    }

    private static boolean isAgeAuthFailProcessKill()
    {
        // Defaults to true: only an explicit "false", ignoring case, turns it off, so a missing
        // key keeps the age-limit dialog and the process kill.
        String value = (String)CoreManager.getInstance().config.get("ageAuthFailProcessKill");

        if (value != null && value.equalsIgnoreCase("false"))
        {
            return false;
        }

        return true;
    }

    public static String fetchCi()
    {

        // Runs a full blocking query and returns an empty string on any failure instead of an
        // error. For reach board games, this also refreshes the cached CI.
        KGResult<AgeAuthResponse> result = checkAgeAuthImpl();
        if (!result.isSuccess())
            return "";

        return result.getContent().getCI();
    }

    public static KGResult<Void> checkAgeAuth(Activity activity, boolean isForce)
    {
        KGLogger.debug("KakaoAgeAuthManager", "checkAgeAuth");

        // Code 4002 when KakaoManager reports no age limit. This return comes before the
        // stopwatch, so no client API call is recorded for it.
        if (!KakaoManager.hasAgeLimit())
            return KGResult.ofCode(4002);

        // The finally block records every outcome, including the early returns inside try, which
        // is why each path assigns result before returning.
        Stopwatch sw = Stopwatch.start("KakaoAgeAuthManager.checkAgeAuth");

        KGResult<Void> result = null;

        try {
            KGResult<AgeAuthResponse> checkAgeAuthImplResult = checkAgeAuthImpl();
            if (!checkAgeAuthImplResult.isSuccess())
            {
                result = KGResult.ofResult(checkAgeAuthImplResult);
                return result;
            }

            AgeAuthResponse ageAuthResponse = checkAgeAuthImplResult.getContent();
            // DONT_BYPASS_AGE_LIMIT means the user does not pass as the status stands. At LEVEL_2,
            // the user is treated as under the limit rather than sent to verify again.
            if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthResponse.AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT)
            {
                if (ageAuthResponse.getAuthLevel() == AuthService.AgeAuthLevel.LEVEL_2)
                {
                    // The dialog, and with isForce the unlink, logout and process kill inside it,
                    // run only while ageAuthFailProcessKill is not "false". Either way, a forced
                    // call returns success and a normal one returns 7203.
                    if (isAgeAuthFailProcessKill())
                        showAgeLimitDialog(activity, isForce);

                    if (isForce)
                    {
                        result = KGResult.success();
                        return result;
                    }

                    result = KGResult.ofCode(7203);
                    return result;
                }
                else
                {
                    // Forced checks skip verification unless ageAuthOnLogin is "true". For
                    // example, isForce true with the key missing returns success at once, while
                    // isForce false always goes to the dialog flow.
                    if (isForce && !isAgeAuthOnLogin())
                    {
                        result = KGResult.success();
                        return result;
                    }

                    // A null result means verification succeeded, so control falls through to the
                    // final success.
                    result = showAgeAuthDialogFlow(activity, isForce);
                    if (result != null)
                        return result;
                }
            }
            else if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthResponse.AgeAuthLimitStatus.DONT_KNOW ||
                (isReachBoardGame() && (ageAuthResponse.getCI() == null || !isAgeAuthValid(ageAuthResponse.getAuthenticatedAt()))) ||
                !InfodeskHelper.getString("ageAuthLevel", "NONE").equals(ageAuthResponse.getAuthLevel().getName()))
            {
                // Reached when the status is DONT_KNOW, when a reach board game has no CI or an
                // authentication older than ageAuthValidDays, or when the infodesk "ageAuthLevel"
                // (default "NONE") differs from the level name the SDK reports. Forced checks
                // again skip verification unless ageAuthOnLogin is "true".
                if (isForce && !isAgeAuthOnLogin())
                {
                    result = KGResult.success();
                    return result;
                }

                result = showAgeAuthDialogFlow(activity, isForce);
                if (result != null)
                    return result;
            }

            // Reached when the status passes every check or the verification flow succeeded.
            result = KGResult.success();
        }
        catch (Exception e)
        {
            KGLogger.error("KakaoAgeAuthManager", e.toString(), e);
            // Any exception thrown during the checks maps to 4001 with its text.
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        }
        finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }

        return result;
    }

    /**
     * Posts requestAgeAuthInfo to the UI thread with the current age limit and waits. Each of its
     * four callbacks stores a KGResult and releases the waiter, so one result is read back. SDK
     * errors keep the Kakao error code and message, and "not signed up" becomes 3002. A success
     * caches authenticatedAt and, for reach board games, the CI.
     */
    private static KGResult<AgeAuthResponse> checkAgeAuthImpl()
    {
        KGLogger.debug("KakaoAgeAuthManager", "checkAgeAuthImpl");

        try
        {
            ResultWaiter waiter = ResultWaiter.create();

            UiThreadManager.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AuthService.AgeLimit ageLimit = getAgeLimit();
                    List<UserManagement.AgeAuthProperty> ageAuthProperties = null;

                    // Only reach board games ask for the ACCOUNT_CI property; otherwise null is
                    // passed as the property list.
                    if (isReachBoardGame())
                        ageAuthProperties = Arrays.asList(UserManagement.AgeAuthProperty.ACCOUNT_CI);

                    UserManagement.requestAgeAuthInfo(new ApiResponseCallback<AgeAuthResponse>()
                    {
                        @Override
                        public void onSessionClosed(ErrorResult errorResult)
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestAgeAuthInfo onSessionClosed: " + errorResult);

                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onNotSignedUp()
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestAgeAuthInfo.onNotSignedUp");

                            KGResult result = KGResult.ofCodeAndDesc(3002, "Not Signed Up");
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onSuccess(AgeAuthResponse response)
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestAgeAuthInfo.onSuccess: " + response);

                            KGResult result = KGResult.successWith(response);
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult)
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestAgeAuthInfo.onFailure: " + errorResult);

                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }
                    }, ageLimit, ageAuthProperties);
                }
            });

            // Blocks the calling thread until one of the callbacks above releases the waiter.
            waiter.await(-1L);

            // Unchecked cast: the callbacks store raw KGResult values, and only onSuccess carries
            // an AgeAuthResponse.
            KGResult<AgeAuthResponse> result = (KGResult<AgeAuthResponse>)waiter.result;
            if (!result.isSuccess())
                return KGResult.ofResult(result);

            AgeAuthResponse response = result.getContent();

            // 최근 인증 시각 저장
            authenticatedAt = response.getAuthenticatedAt();

            // Save the connection information as a global variable.
            if (isReachBoardGame())
            {
                ci = response.getCI();
                // The same CI is handed to AuthDataManager, keeping it in step with getCi.
                AuthDataManager.setConnectInfo(ci);
            }

            return KGResult.successWith(response);
        }
        catch (Exception e)
        {
            KGLogger.error("KakaoAgeAuthManager", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Shows the guide dialog, waits for OK, then runs verification, returning null on success so
     * the caller continues. A LOWER_AGE_LIMIT failure is handled like the LEVEL_2 branch of
     * checkAgeAuth: 7203, or success when forced. Any other failure shows the failure dialog and
     * returns 9001.
     */
    private static KGResult<Void> showAgeAuthDialogFlow(Activity activity, boolean isForce)
    {
        showAgeAuthGuideDialog(activity);

        KGResult<Void> result = requestShowAgeAuthDialog(activity);

        KGLogger.debug("KakaoAgeAuthManager", "requestShowAgeAuthDialogResult: " + result);

        if (!result.isSuccess())
        {
            // The code compared here is the SDK status value stored by onAgeAuthFailure in
            // requestShowAgeAuthDialog.
            if (result.getCode() == AuthService.AgeAuthStatus.LOWER_AGE_LIMIT.getValue())
            {
                if (isAgeAuthFailProcessKill())
                    showAgeLimitDialog(activity, isForce);

                if (isForce)
                {
                    result = KGResult.success();
                    return result;
                }

                result = KGResult.ofCode(7203);
                return result;
            }

            // 연령 인증 실패
            showAgeAuthFailedDialog(activity, isForce);
            // Any other failure, such as a failed permission request, an SDK error or a 4001
            // exception, ends here. With isForce and the process kill enabled, the dialog's OK
            // button ends the process.
            result = KGResult.ofCode(9001);
            return result;
        }

        return null;
    }

    /**
     * @see #checkAgeAuth(Activity, boolean)
     */
    private static KGResult<Void> requestShowAgeAuthDialog(Activity activity)
    {
        KGLogger.debug("KakaoAgeAuthManager", "requestShowAgeAuthDialog");

        try
        {
            ResultWaiter waiter = ResultWaiter.create();

            AgeAuthParamBuilder builder = new ReachAgeAuthParamBuilder();
            builder.setAgeLimit(getAgeLimit());
            // Asks the SDK for the configured limit with western age counting turned on.
            builder.setIsWesternAge(true);

            // SMS 수신 권한 요청
            KGResult<Boolean> smsAutoReadResult = PermissionManager.requestPermission(activity, Manifest.permission.RECEIVE_SMS);
            // A failed permission request ends the method before any SDK screen; otherwise, the
            // Boolean content becomes the SDK's SMS auto-read flag.
            if (!smsAutoReadResult.isSuccess())
                return KGResult.ofResult(smsAutoReadResult);

            final boolean smsAutoRead = smsAutoReadResult.getContent();

            UiThreadManager.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AuthService.requestShowAgeAuthDialog(new AccountResponseCallback()
                    {
                        @Override
                        public void onAgeAuthFailure(AccountErrorResult errorResult)
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestShowAgeAuthDialog.onAgeAuthFailure: " + errorResult);

                            // Stores the SDK's age-auth status value as the result code, which
                            // showAgeAuthDialogFlow checks against LOWER_AGE_LIMIT.
                            KGResult result = KGResult.ofCodeAndDesc(errorResult.getStatus().getValue(), errorResult.getErrorMessage());
                            waiter.setResult(result);
                            waiter.release();
                        }

                        @Override
                        public void onSuccess(Integer result)
                        {
                            KGLogger.debug("KakaoAgeAuthManager", "requestShowAgeAuthDialog.onSuccess: " + result);

                            KGResult rawResult = KGResult.success();
                            waiter.setResult(rawResult);
                            waiter.release();
                        }
                    }, builder.build(), smsAutoRead);
                }
            });

            // Blocks until onAgeAuthFailure or onSuccess releases the waiter.
            waiter.await(-1L);

            KGResult<Void> result = (KGResult<Void>)waiter.result;
            if (!result.isSuccess())
                return KGResult.ofResult(result);

            // 연령 인증 성공 시
            result = checkAgeAuth(activity, false);
            // The non-forced recheck above reads the status again. A user still under the limit
            // returns 7203 here, and one still needing verification goes through the dialog flow
            // again, nested inside this call.
            if (!result.isSuccess())
                return KGResult.ofResult(result);

            result = KGResult.success();
            return result;
        }
        catch (Exception e)
        {
            KGLogger.error("KakaoAgeAuthManager", e.toString(), e);

            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Shows a non-cancelable guide dialog and blocks the caller until OK is pressed. If building
     * or showing it throws, the waiter is released at once, so the caller is not left waiting.
     */
    private static void showAgeAuthGuideDialog(Activity activity)
    {
        KGLogger.info("KakaoAgeAuthManager", "showAgeAuthGuideDialog");

        ResultWaiter waiter = ResultWaiter.create();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = DialogHelper.createBuilder(activity);

                    String message = ResourceHelper.getString(activity, "zinny_sdk_reach_kakao_age_check_guide");
                    String okMessage = ResourceHelper.getString(activity, "zinny_sdk_common_button_ok");

                    builder.setMessage(message);
                    builder.setPositiveButton(okMessage, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            waiter.release();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                catch (Exception e)
                {
                    KGLogger.error("KakaoAgeAuthManager", e.toString(), e);

                    waiter.release();
                }
            }
        });

        waiter.await(-1L);
    }

    /**
     * Works like the guide dialog, but OK also ends the process when isForce is set and
     * ageAuthFailProcessKill is not "false". The waiter is released before the kill.
     */
    private static void showAgeAuthFailedDialog(Activity activity, boolean isForce)
    {
        KGLogger.info("KakaoAgeAuthManager", "showAgeAuthFailedDialog");

        ResultWaiter waiter = ResultWaiter.create();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = DialogHelper.createBuilder(activity);

                    String message = ResourceHelper.getString(activity, "zinny_sdk_reach_kakao_age_check_failed");
                    String okMessage = ResourceHelper.getString(activity, "zinny_sdk_common_button_ok");

                    builder.setMessage(message);
                    builder.setPositiveButton(okMessage, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            waiter.release();

                            // kill
                            if (isForce && isAgeAuthFailProcessKill())
                                AppUtil.finishAndKillProcess(activity);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                catch (Exception e)
                {
                    KGLogger.error("KakaoAgeAuthManager", e.toString(), e);

                    waiter.release();
                }
            }
        });

        waiter.await(-1L);
    }

    /**
     * With isForce, unlinks the Kakao account and logs out before showing the dialog, and OK ends
     * the process without checking ageAuthFailProcessKill again; both callers check it before
     * calling.
     */
    private static void showAgeLimitDialog(Activity activity, boolean isForce)
    {
        KGLogger.info("KakaoAgeAuthManager", "showAgeLimitDialog");

        // logout
        if (isForce)
        {
            KGResult unlinkResult = KakaoManager.unlink();
            KGLogger.info("KakaoAgeAuthManager", "unlinkResult: " + unlinkResult);

            CoreManager.getInstance().logout();
        }

        ResultWaiter waiter = ResultWaiter.create();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = DialogHelper.createBuilder(activity);

                    // The message shows one less than the limit's numeric value; for example, a
                    // value string of "19" gives 18. A value that is not a number throws here, and
                    // the catch turns that into an immediate release.
                    int ageLimitInt = Integer.parseInt(getAgeLimit().getValue()) - 1;

                    String message = ResourceHelper.getString(activity, "zinny_sdk_reach_kakao_age_limit", ageLimitInt);
                    String okMessage = ResourceHelper.getString(activity, "zinny_sdk_common_button_ok");

                    builder.setMessage(message);
                    builder.setPositiveButton(okMessage, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            waiter.release();

                            // kill
                            if (isForce)
                                AppUtil.finishAndKillProcess(activity);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                catch (Exception e)
                {
                    KGLogger.error("KakaoAgeAuthManager", e.toString(), e);

                    waiter.release();
                }
            }
        });

        waiter.await(-1L);
    }

    /**
     * Treats a null or unparsable timestamp as expired; otherwise, it stays valid for
     * ageAuthValidDays (default 365) after the parsed time.
     */
    private static boolean isAgeAuthValid(String lastAgePassedTime)
    {
        if (lastAgePassedTime == null)
        {
            return false;
        }

        Date lastRecordedDate;
        try {
            lastRecordedDate = DateUtils.parseDate(lastAgePassedTime);
        } catch (ParseException e)
        {
            return false;
        }

        // The 1000L literal keeps the product in long: 365 days is 1000×60×60×24×365 =
        // 31,536,000,000 ms, beyond int range. So a time parsed as T stays valid until T +
        // 31,536,000,000 ms and counts as expired from that moment on.
        long expiredTime = lastRecordedDate.getTime() + (1000L * 60L * 60L * 24L * InfodeskHelper.getInt("ageAuthValidDays", 365));

        if (System.currentTimeMillis() >= expiredTime)
        {
            KGLogger.debug("KakaoAgeAuthManager", "expiredTime: " + expiredTime);
            KGLogger.debug("KakaoAgeAuthManager", "currentTimeMillis: " + System.currentTimeMillis());
            return false; // 만료상태
        }

        return true;
    }
}
