/*
 * Routes identity-provider operations to handler objects chosen by provider code. Handlers are
 * built by reflection into the registry; init then runs each handler's own init and copies only
 * the ones that succeed into idpHandlers, which every login, check, logout and activity-result
 * call looks up. Because init also stores the context those calls use, it must run first. idpLogin
 * records the active provider code in preferences before calling the handler and removes it on
 * exit, and the two activity-result methods read that stored code to pick their handler.
 */
package com.teltarix.idp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.log.EventLogger;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @hide
 */
public class IdpAuthManager {

    /**
     * Set by init to the activity passed there and null until then; logout's network check and the
     * login-state preferences depend on it.
     */
    private static Context appContext;

    public static class AuthHandlerRegistry {
        /**
         * Every handler that could be created, keyed by idpCode in registration order; init reads
         * it, but the operation methods only use idpHandlers.
         */
        private static final Map<String, IdpAuthHandler> authHandlers = new LinkedHashMap<>();

        /**
         * handlerClassName is a class name loaded by reflection and needing a no-arg constructor. An
         * empty code or name is ignored, a class that fails to load is skipped, and a repeated
         * idpCode replaces the earlier handler.
         */
        public static void register(String idpCode, String handlerClassName) {
            KGLogger.debug("IdpAuthManager", "addAuthHandler: "+idpCode);

            if(TextUtils.isEmpty(idpCode)) {
                return;
            }

            if(TextUtils.isEmpty(handlerClassName)) {
                return;
            }

            // The do-while(false) lets a failed creation break out before the put, so a class that
            // cannot be created leaves any earlier entry for that code in place.
            do {
                IdpAuthHandler idpAuthHandler = createHandler(handlerClassName);
                if(idpAuthHandler == null) {
                    break;
                }

                authHandlers.put(idpCode, idpAuthHandler);
            } while(false);
        }
    }

    /**
     * Handlers whose init succeeded; this is the only map that login, checkAuth, logout, the
     * activity-result methods and getHandler consult.
     */
    private static final Map<String, IdpAuthHandler> idpHandlers = new LinkedHashMap<>();

    public static void init(Activity activity) {
        appContext = activity;

        // Each handler's init runs inside its own try, so a handler that fails or throws is logged
        // and skipped without stopping the rest. Entries are only ever added, so calling init
        // again keeps handlers that succeeded earlier even if they fail now.
        for (Map.Entry<String, IdpAuthHandler> entry : AuthHandlerRegistry.authHandlers.entrySet()) {
            try {
                IdpAuthHandler idpAuthHandler = entry.getValue();

                KGResult<Void> result = idpAuthHandler.init(activity);
                KGLogger.info("IdpAuthManager", entry.getKey() + " init result: " + result);
                if(result.isSuccess()) {
                    idpHandlers.put(entry.getKey(), entry.getValue());
                } else {
                    KGLogger.warn("IdpAuthManager", "IDP " + entry.getKey() + " init falied: " + result);
                }
            } catch (Throwable e) {
                KGLogger.warn("IdpAuthManager", e.toString(), e);
            }
        }
    }

    /**
     * Returns null instead of throwing for any problem: an unknown class name, no accessible
     * no-arg constructor, or a class that is not an IdpAuthHandler, because the cast failure is
     * caught too.
     */
    private static IdpAuthHandler createHandler(String handlerClassName) {
        KGLogger.debug("IdpAuthManager", "getIdpClass: " + handlerClassName);

        try {
            Class<?> authClass = Class.forName(handlerClassName);
            if(authClass != null) {
                return (IdpAuthHandler)authClass.newInstance();
            } else {
                return null;
            }
        } catch (Throwable e) {
            KGLogger.warn("IdpAuthManager", "getIdpClass(not exist)" + handlerClassName);
            return null;
        }
    }

    /**
     * Checks connectivity first and then the handler, marks the login as started and delegates to
     * the handler. A failure sends an IDPLoginError event and is passed on through ofResult; a
     * success is rewrapped with successWith around the handler's account.
     */
    public static KGResult<IdpAccount> idpLogin(Activity activity, String idpCode, String loginParam) {
        KGLogger.debug("IdpAuthManager", "idpLogin: " + idpCode);

        try {
            if(!NetworkUtil.isNetworkConnected(activity)) {
                return KGResult.ofCode(1001);
            }

            IdpAuthHandler idpAuthHandler = idpHandlers.get(idpCode);
            if(idpAuthHandler == null) {
                return KGResult.ofCodeAndDesc(3001, idpCode+" is not defined in IDPAuthManager");
            }

            KGLogger.debug("IdpAuthManager", "setIdpLoginStart: " + idpCode);
            // Written before the handler's login so that the activity-result methods, which read
            // this key, can find the provider while this call is still running.
            PrefsStore.putString(appContext, "IdpLoginStateManager", "IdpCode", idpCode);

            KGResult<IdpAccount> idpLoginResult = idpAuthHandler.login(activity, loginParam);
            KGLogger.debug("IdpAuthManager", "idpLoginResult: " + idpLoginResult);

            if(!idpLoginResult.isSuccess()) {
                EventLogger.send("IDPLoginError", idpCode, idpLoginResult, null);
                return KGResult.ofResult(idpLoginResult);
            } else {
                return KGResult.successWith(idpLoginResult.getContent());
            }
        } catch (Exception e) {
            KGLogger.error("IdpAuthManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            // The finally block clears the stored code on every exit, including the early returns
            // for no network or an unknown provider and any caught exception.
            IdpLoginState.endLoginState(idpCode);
        }
    }

    /**
     * 인증값의 유효성을 IDP에 확인합니다.
     */
    public static KGResult<IdpAccount> checkAuth(Activity activity, IdpAccount idpAccount) {
        // Unlike idpLogin, this returns the handler's result unchanged and sends an
        // IDPCheckAuthError event only on failure. A null idpAccount throws inside the try and
        // comes back as code 4001.
        KGLogger.debug("IdpAuthManager", "checkAuth: " + idpAccount);
        try {
            if(!NetworkUtil.isNetworkConnected(activity)) {
                return KGResult.ofCode(1001);
            }

            IdpAuthHandler idpAuthHandler = idpHandlers.get(idpAccount.getIdpCode());
            if(idpAuthHandler == null) {
                KGLogger.info("IdpAuthManager", "checkAuth - not found idp: "+idpAccount.getIdpCode());
                return KGResult.ofCodeAndDesc(3001, idpAccount.getIdpCode()+" handler is not registered");
            }

            KGResult<IdpAccount> checkAuthResult = idpAuthHandler.checkAuth(activity, idpAccount);
            if(!checkAuthResult.isSuccess()) {
                EventLogger.send("IDPCheckAuthError", idpAccount.getIdpCode(), checkAuthResult, null);
            }

            return checkAuthResult;
        } catch (Exception e) {
            KGLogger.error("IdpAuthManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<Void> logout(IdpAccount idpAccount) {
        KGLogger.debug("IdpAuthManager", "logout: " + idpAccount);
        try {
            // Checks connectivity with appContext instead of an activity argument, so it depends
            // on init having run; the handler's logout result is returned as it is.
            if(!NetworkUtil.isNetworkConnected(appContext)) {
                return KGResult.ofCode(1001);
            }

            IdpAuthHandler idpAuthHandler = idpHandlers.get(idpAccount.getIdpCode());
            if(idpAuthHandler == null) {
                KGLogger.info("IdpAuthManager", "logout - not found idp: "+idpAccount.getIdpCode());
                return KGResult.ofCodeAndDesc(3001, idpAccount.getIdpCode()+" handler is not registered");
            }

            return idpAuthHandler.logout();
        } catch (Exception e) {
            KGLogger.error("IdpAuthManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLogger.debug("IdpAuthManager", "onActivityResult: " + requestCode);
        try {
            // The code is stored only between idpLogin's write and its finally block, so outside a
            // running idpLogin this returns code 3000.
            String idpCode = IdpLoginState.getCurrentIdpCode();
            if(TextUtils.isEmpty(idpCode)) {
                return KGResult.ofCodeAndDesc(3000, "currentIdpLogin is not set");
            }

            IdpAuthHandler idpAuthHandler = idpHandlers.get(idpCode);
            if(idpAuthHandler != null) {
                return idpAuthHandler.onActivityResult(requestCode, resultCode, data);
            } else {
                KGLogger.warn("IdpAuthManager", idpCode+" handler is not registered");
                return KGResult.ofCodeAndDesc(3001, idpCode+" handler is not registered");
            }
        } catch (Exception e) {
            KGLogger.error("IdpAuthManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<IdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        KGLogger.debug("IdpAuthManager", "onActivityResultAndIdpLogin: " + requestCode);
        try {
            // Same lookup as onActivityResult, but passes the activity and result data to the
            // handler's loginOnActivityResult, which yields an account instead of a plain status.
            String idpCode = IdpLoginState.getCurrentIdpCode();
            if(TextUtils.isEmpty(idpCode)) {
                return KGResult.ofCodeAndDesc(3000, "currentIdpLogin is not set");
            }

            IdpAuthHandler idpAuthHandler = idpHandlers.get(idpCode);
            if(idpAuthHandler != null) {
                return idpAuthHandler.loginOnActivityResult(activity, requestCode, resultCode, data);
            } else {
                KGLogger.warn("IdpAuthManager", idpCode + " handler is not registered");
                return KGResult.ofCodeAndDesc(3001, idpCode + " handler is not registered");
            }
        } catch (Exception e) {
            KGLogger.error("IdpAuthManager", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }


    static class IdpLoginState {

        public static void endLoginState(String idpCode) {
            KGLogger.debug("IdpAuthManager", "setIdpLoginEnd: " + idpCode);
            // The idpCode argument is only logged; the stored key is removed whatever code is
            // passed.
            PrefsStore.remove(appContext, "IdpLoginStateManager", "IdpCode");
        }

        public static String getCurrentIdpCode() {
            return PrefsStore.getString(appContext, "IdpLoginStateManager", "IdpCode", null);
        }
    }

    /**
     * Returns null for a code that was never registered or whose handler failed init.
     */
    public static IdpAuthHandler getHandler(String idpCode) {
        return idpHandlers.get(idpCode);
    }
}
