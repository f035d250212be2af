/*
 * Keeps the current login data and identity-provider account in static fields and persists each
 * one to preferences. init must run before any setter, because it sets appContext and the
 * preference key, then loads both records. Setters update the fields under one shared lock and
 * then save. Each record's property map is Java-serialized, Base64-encoded, encrypted with
 * AES256Cipher and stored under prefKey in its own store, "Account" or "LoginData". Loading
 * reverses these steps. refreshZatIfNeeded compares the token's expiry with server time and
 * refreshes it on a pool thread. Depending on the result code, it saves the new token, logs in
 * again with the stored account, logs out, or does nothing.
 */
package com.teltarix.auth;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.config.ConfigUtil;
import com.teltarix.config.ConfigurationData;
import com.teltarix.core.CoreManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.AES256Cipher;
import com.teltarix.util.PrefsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class AuthDataManager {
    /**
     * Guards loginData, account and hasAccount; the getters read them under it too.
     */
    private static final Object lock = new Object();
    /**
     * Stays null until init runs; setAuthData, setAccount, setConnectInfo and the refresh callback
     * all save through it.
     */
    private static Context appContext;
    private static String appId;
    private static String serverMode;
    /**
     * Built from appId, plus "_" and the server mode on non-LIVE servers: appId "123" with mode
     * "qa" gives "123_qa", and on LIVE it stays "123".
     */
    private static String prefKey;
    /**
     * Null when nothing is stored or loading failed.
     */
    private static LoginData loginData;
    private static IdpAccount account;
    /**
     * init sets this to account != null, but setAuthData takes it as a separate argument, so it
     * can disagree with account.
     */
    private static boolean hasAccount;

    public static void init(Context context, ConfigurationData configurationData) {
        appContext = context;
        appId = configurationData.getAppId();
        serverMode = ConfigUtil.getServerType(configurationData);
        prefKey = appId;
        // The call goes on the constant, so a null serverMode only fails the match (the key then
        // ends in "_null") and does not throw.
        if (!ConfigurationData.KGServerType.LIVE.value.equalsIgnoreCase(serverMode)) {
            prefKey += "_" + serverMode;
        }
        KGLogger.debug("AuthDataManager", "Preference Key: " + prefKey);

        // Both loads finish inside the lock, so a getter on another thread waits until both fields
        // are set.
        synchronized (lock) {
            loginData = loadLoginData(context);
            account = loadAccount(context);
            hasAccount = account != null;
        }
    }

    /**
     * Drops both in-memory records and empties both preference stores, using the given context
     * rather than appContext.
     */
    public static void clearAuthData(Context context)
    {
        KGLogger.debug("AuthDataManager", "clearAuthData");
        synchronized (lock) {
            loginData = null;
            account = null;
            hasAccount = false;
            PrefsStore.clear(context, "Account");
            PrefsStore.clear(context, "LoginData");
        }
    }

    /**
     * Replaces all three fields at once, then persists them.
     */
    public static void setAuthData(final LoginData loginData,
                                   final IdpAccount account,
                                   boolean hasAccount) {
        KGLogger.debug("AuthDataManager", "setAuthData");
        synchronized (lock) {
            AuthDataManager.loginData = loginData;
            AuthDataManager.account = account;
            AuthDataManager.hasAccount = hasAccount;

            // saveLoginData skips null, so a null loginData leaves any previously stored copy on
            // disk while the field becomes null.
            saveLoginData(AuthDataManager.appContext, loginData);
            // When hasAccount is false, the stored account is removed, yet the passed account is
            // still kept in memory.
            if (hasAccount) {
                saveAccount(AuthDataManager.appContext, account);
            } else {
                PrefsStore.clear(AuthDataManager.appContext, "Account");
            }
        }
    }

    /**
     * A null account is ignored and the previous one stays; hasAccount is not touched.
     */
    public static void setAccount(final IdpAccount account) {
        KGLogger.debug("AuthDataManager", "setAccount");
        if (account == null) {
            return;
        }

        synchronized (lock) {
            AuthDataManager.account = account;

            saveAccount(AuthDataManager.appContext, account);
        }
    }

    /**
     * Adds the value under "ci" to the held account's map and re-saves it; nothing happens with no
     * account or a null ci.
     */
    public static void setConnectInfo(String ci) {
        KGLogger.debug("AuthDataManager", "setAccount");
        if (account == null) {
            return;
        }
        if (ci == null) {
            return;
        }

        synchronized (lock) {
            account.putValue("ci", ci);

            saveAccount(AuthDataManager.appContext, account);
        }
    }

    public static LoginData getLoginData() {
        synchronized (lock) {
            return loginData;
        }
    }

    public static IdpAccount getAccount() {
        synchronized (lock) {
            return account;
        }
    }

    /**
     * Returns "" rather than null when no login data is loaded, otherwise the player id.
     */
    public static String getUserKey() {
        synchronized (lock) {
            if (loginData == null) {
                return "";
            }
            return loginData.getPlayerId();
        }
    }

    public static void refreshZatIfNeeded() {
        // Works on a snapshot taken through the getter; the refresh callback writes this same
        // object back.
        final LoginData loginData = getLoginData();
        if (loginData == null) {
            return;
        }
        if (loginData.getZatToken() == null) {
            return;
        }
        LoginData.ZinnyAccessToken zaToken = loginData.getZatToken();
        // The minutes read for zatRefreshIntervalMin, with 6, 2 and 11 hours passed as the other
        // arguments, become milliseconds: 360 minutes gives 21,600,000 ms.
        long margin = InfodeskHelper.getLongInRange("zatRefreshIntervalMin", 6 * 60, 2 * 60, 11 * 60) * 60 * 1000;
        // Refresh when less than the margin is left before expiry: a token that expires in 5 hours
        // under a 6-hour margin qualifies, and an already-expired one gives a negative gap and
        // qualifies as well.
        boolean needRefresh = zaToken.expiryTime - CoreManager.getInstance().getServerTime() < margin;

        if (!needRefresh) {
            return;
        }

        // Runs on a pool thread, so this method returns before the refresh finishes.
        ThreadPoolManager.runInThread(new Runnable() {
            @Override
            public void run() {
                KGResult<LoginData.ZinnyAccessToken> refreshZatResult = AuthService.refreshZat(loginData);
                KGLogger.debug("AuthDataManager", "refreshZat: " + refreshZatResult);
                if (refreshZatResult.isSuccess()) {
                    // The new token goes into the snapshot, which then replaces the field and is
                    // saved under the lock.
                    loginData.putZatToken(refreshZatResult.getContent());
                    synchronized (lock) {
                        AuthDataManager.loginData = loginData;
                        saveLoginData(appContext, loginData);
                    }
                } else if (refreshZatResult.getCode() == 406) {
                    KGResult loginResult = CoreManager.getInstance().loginWithStoredAccount();
                    KGLogger.debug("AuthDataManager", "refreshTokenWithIdp: " + loginResult);
                    if (!loginResult.isSuccess()) {
                        String playerId = CoreManager.getInstance().getPlayerId();
                        CoreManager.getInstance().onLogout(playerId);
                    }
                } else if (!(refreshZatResult.getCode() == 400 || refreshZatResult.getCode() == 500 || 
                refreshZatResult.getCode() == 503 || refreshZatResult.getCode() == 1001 || refreshZatResult.getCode() == 2001 || refreshZatResult.getCode() == 2003 || refreshZatResult.getCode() == 2004)) {
                    String playerId = CoreManager.getInstance().getPlayerId();
                    CoreManager.getInstance().onLogout(playerId);
                }
            }
        });
    }

    /**
     * Writes the account map to the "Account" store. Nothing is written for a null account or when
     * encryption returns null. Exceptions are logged and swallowed, so the in-memory copy can be
     * ahead of storage.
     */
    private static void saveAccount(Context context, IdpAccount account) {
        KGLogger.debug("AuthDataManager", "saveAccount: " + account);
        try {
            if (account == null)
            {
                return;
            }

            byte[] byteBuffer;

            {
                Map<String, Object> map = account.getMap();

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bout);
                out.writeObject(map);
                byteBuffer = bout.toByteArray();
                out.close();
                bout.close();
            }

            {
                ByteArrayOutputStream base64 = new ByteArrayOutputStream();
                // Closing the Base64 stream before reading the buffer makes it emit its final
                // encoded bytes and padding.
                Base64OutputStream base64out = new Base64OutputStream(base64, Base64.DEFAULT);
                base64out.write(byteBuffer);
                base64out.close();
                // The Base64 text is plain ASCII, so converting it with the default charset keeps
                // it intact before encryption.
                String encryptAccount = AES256Cipher.encrypt("AES_KEY_PLACEHOLDER", new String(base64.toByteArray()));

                if (encryptAccount != null) {
                    PrefsStore.putString(context, "Account", prefKey, encryptAccount);
                }
            }
        } catch (Exception e) {
            KGLogger.error("AuthDataManager", e.toString(), e);
        }
    }

    /**
     * Same pipeline as saveAccount, applied to loginData.getProperties() and stored in
     * "LoginData".
     */
    private static void saveLoginData(Context context, LoginData loginData) {
        KGLogger.debug("AuthDataManager", "saveLoginData: " + loginData);
        try {
            if (loginData == null)
            {
                return;
            }

            byte[] byteBuffer;

            {
                Map<String, Object> map = loginData.getProperties();

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bout);
                out.writeObject(map);
                byteBuffer = bout.toByteArray();
                out.close();
                bout.close();
            }

            {
                ByteArrayOutputStream base64 = new ByteArrayOutputStream();
                Base64OutputStream base64out = new Base64OutputStream(base64, Base64.DEFAULT);
                base64out.write(byteBuffer);
                base64out.close();
                String encryptLoginData = AES256Cipher.encrypt("AES_KEY_PLACEHOLDER", new String(base64.toByteArray()));

                if (encryptLoginData != null) {
                    PrefsStore.putString(context, "LoginData", prefKey, encryptLoginData);
                }
            }
        } catch (Exception e) {
            KGLogger.error("AuthDataManager", e.toString(), e);
        }
    }

    /**
     * Returns null when the preference is absent, decryption gives null, the stream holds null or
     * any step throws.
     */
    private static IdpAccount loadAccount(Context context) {
        IdpAccount idpAccount = null;

        String encryptAccount = PrefsStore.getString(context, "Account", prefKey, null);
        if (encryptAccount != null) {
            try {
                String decryptAccount = AES256Cipher.decrypt("AES_KEY_PLACEHOLDER", encryptAccount);
                if (decryptAccount != null) {
                    // The decrypted text is Base64; it is decoded as it streams into
                    // ObjectInputStream.
                    ByteArrayInputStream bin = new ByteArrayInputStream(decryptAccount.getBytes());
                    Base64InputStream base64in = new Base64InputStream(bin, Base64.DEFAULT);
                    final ObjectInputStream in = new ObjectInputStream(base64in);
                    Object obj = in.readObject();
                    in.close();
                    if (obj == null) {
                        return null;
                    }
                    KGLogger.verbose("AuthDataManager", "loadAccount(obj) : " + obj.getClass());
                    // Two stored shapes are accepted: a property map, which is wrapped in a new
                    // IdpAccount, or a whole IdpAccount object. Any other type leaves idpAccount
                    // null.
                    if (obj instanceof Map<?, ?>) {
                        idpAccount = new IdpAccount((Map<String, Object>)obj);
                    } else if (obj instanceof IdpAccount) {
                        idpAccount = (IdpAccount)obj;
                    }
                    KGLogger.verbose("AuthDataManager", "loadAccount: " + idpAccount);
                    return idpAccount;
                }
            } catch (Exception e) {
                KGLogger.error("AuthDataManager", e.toString(), e);
                return null;
            }
        }

        return null;
    }

    /**
     * Mirrors loadAccount for the "LoginData" store; a map is wrapped in a new LoginData, and
     * exceptions fall through to the final null.
     */
    private static LoginData loadLoginData(Context context) {
        LoginData loginData = null;

        String encryptLoginData = PrefsStore.getString(context, "LoginData", prefKey, null);
        if (encryptLoginData != null) {
            try {
                String decryptLoginData = AES256Cipher.decrypt("AES_KEY_PLACEHOLDER", encryptLoginData);
                if (decryptLoginData != null) {
                    ByteArrayInputStream bin = new ByteArrayInputStream(decryptLoginData.getBytes());
                    Base64InputStream base64in = new Base64InputStream(bin, Base64.DEFAULT);
                    final ObjectInputStream in = new ObjectInputStream(base64in);
                    Object obj = in.readObject();
                    in.close();
                    if (obj == null) {
                        return null;
                    }
                    KGLogger.verbose("AuthDataManager", "loadLoginData(obj) : " + obj.getClass());
                    // As in loadAccount, a serialized LoginData object is also accepted, and any
                    // other type yields null.
                    if (obj instanceof Map<?, ?>) {
                        loginData = new LoginData((Map<String, Object>) obj);
                    } else if (obj instanceof LoginData) {
                        loginData = (LoginData)obj;
                    }
                    KGLogger.verbose("AuthDataManager", "loadLoginData: " + loginData);
                    return loginData;
                }
            } catch (Exception e) {
                KGLogger.error("AuthDataManager", e.toString(), e);
            }
        }

        return null;
    }
}
