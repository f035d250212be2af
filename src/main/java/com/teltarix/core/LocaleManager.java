/*
 * Tracks the player's language and the device's country. initialize must run first: it derives the
 * system language, builds the preference key from server type and name, restores any language
 * saved for the reserved user key, and registers a login listener that switches to the language
 * saved for the player who logs in. updateLanguageCode sends a new language to the player record
 * and, only on success, normalizes it, applies it as the app locale and saves it for the current
 * player. Country detection tries the SIM, then GeoService, then the default locale, and can cache
 * its answer.
 */
package com.teltarix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.auth.AuthDataManager;
import com.teltarix.config.ConfigUtil;
import com.teltarix.config.ConfigurationData;
import com.teltarix.player.LocalPlayerManager;
import com.teltarix.server.geo.GeoService;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.PhoneUtil;
import com.teltarix.util.PrefsStore;
import com.teltarix.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LocaleManager {
    /**
     * Preference group "NZLang-<serverType>-<serverName>", set by initialize; codes are stored in
     * it under a player id, so each server and player keeps its own choice.
     */
    private static String languageKey;
    /**
     * Normalized device language at initialize time; the fallback whenever an empty code is
     * requested.
     */
    private static String systemLanguageCode;
    /**
     * Current normalized language; null until initialize runs.
     */
    private static String languageCode;
    /**
     * When set, getCountryCode reads and writes the country in the "Locale"/"country" preference
     * instead of detecting it on every call.
     */
    private static boolean countryCacheEnabled;

    public static void initialize(final Context context, ConfigurationData configurationData) {
        String systemLanguage = Locale.getDefault().getLanguage();
        KGLogger.verbose("LocaleManager", "Locale.getDefault().getLanguage: " + systemLanguage);
        systemLanguageCode = normalizeLanguageCode(context, systemLanguage);
        KGLogger.info("LocaleManager", "systemLanguageCode: " + systemLanguageCode);
        final String reservedPlayerId = AuthDataManager.getUserKey();
        KGLogger.info("LocaleManager", "reservedPlayerId: " + reservedPlayerId);
        String serverType = configurationData.getServerType();
        String serverName = ConfigUtil.getServerName(configurationData);
        languageKey = "NZLang" + "-" + serverType + "-" + serverName;

        boolean hasLanguageKey = PrefsStore.contains(context, languageKey, reservedPlayerId);
        // A language saved for the reserved user key takes precedence over the system language;
        // changeLocale applies it and writes it back under the same key.
        if (hasLanguageKey) {
            languageCode = PrefsStore.getString(context, languageKey, reservedPlayerId, null);
            changeLocale(context, languageCode, reservedPlayerId);
        } else {
            languageCode = systemLanguageCode;
        }

        KGLogger.info("LocaleManager", "initialize: " + languageCode);

        // Reads the code saved for the player who just logged in; only a non-empty code that
        // differs from the current one, ignoring case, starts an update, which runs in the
        // background and only logs its result.
        CoreManager.getInstance().addListener(new CoreManager.CoreListener() {
            @Override
            public void onLogin(String playerId) {
                String languageCode = PrefsStore.getString(context, languageKey, playerId, null);
                if (TextUtils.isEmpty(languageCode) == false && languageCode.equalsIgnoreCase(LocaleManager.languageCode) == false) {
                    updateLanguageCodeAsync(context, languageCode, new ResultCallback<Void>() {
                        @Override
                        public void onResult(KGResult<Void> result) {
                            KGLogger.info("LocaleManager", "updateLanguageCode: " + result);
                        }
                    });
                }
            }
        });
    }

    public static String getLanguageCode() {
        return languageCode;
    }

    /**
     * Reduces a code to the forms this class stores: lower case, two letters, "in" mapped to "id",
     * and Chinese split by country; empty input gives "".
     */
    private static String normalizeLanguageCode(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return "";
        }

        String normalizedCode = languageCode.toLowerCase();
        // The two Chinese script codes pass unchanged, so a code this method produced earlier
        // stays the same when normalized again.
        if (normalizedCode.equals("zh-hant") || normalizedCode.equals("zh-hans")) {
            return normalizedCode;
        }

        // Truncate the language code from Locale.getDefault().getLanguage()
        if (normalizedCode.length() > 2) {
            // Only the first two letters survive, so "pt-br" becomes "pt" and "fil" becomes "fi".
            normalizedCode = normalizedCode.substring(0, 2);
        }

        // in -> id
        if ("in".equalsIgnoreCase(normalizedCode)) {
            normalizedCode = "id";
        }

        // Set Chinese simplified/traditional according to a country
        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(normalizedCode)) {
            boolean traditional = (Locale.TRADITIONAL_CHINESE.getCountry().equalsIgnoreCase(getCountryCode(context, false)));
            normalizedCode += traditional ? "-hant" : "-hans";
        }

        return normalizedCode;
    }

    /**
     * Applies the code as the app locale and saves it for the given player; an empty code changes
     * and saves nothing.
     */
    private static void changeLocale(Context context, String languageCode, String playerId) {
        KGLogger.debug("LocaleManager", "changeLocale: " + languageCode);
        if (TextUtils.isEmpty(languageCode)) {
            return;
        }

        applyLocale(context, languageCode);
        PrefsStore.putString(context, languageKey, playerId, languageCode);
    }

    private static void applyLocale(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return;
        }

        // Other codes become a language-only Locale; the two Chinese script codes map to zh_TW and
        // zh_CN instead.
        Locale locale = new Locale(languageCode);
        if (languageCode.equals("zh-hant")) {
            locale = new Locale("zh", "TW");
        }

        if (languageCode.equals("zh-hans")) {
            locale = new Locale("zh", "CN");
        }

        // Both the JVM default locale and the context's resource configuration are updated, so
        // Locale-based formatting and resource lookup follow the same language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Runs LocalPlayerManager.updatePlayer on the calling thread; updateLanguageCodeAsync wraps
     * this in a background task.
     */
    public static KGResult<Void> updateLanguageCode(final Context context, final String languageCode) {
        KGLogger.debug("LocaleManager", "updateLanguageCode:" + languageCode);

        Stopwatch stopwatch = Stopwatch.start("LocaleManager.updateLanguageCode");
        KGResult<Void> result = null;
        try {
            String inputLanguageCode = languageCode;
            // An empty request resets the player to the system language.
            if (TextUtils.isEmpty(inputLanguageCode)) {
                inputLanguageCode = systemLanguageCode;
            }

            Map<String, Object> player = new LinkedHashMap<>();
            // The player record receives the code as given, not normalized; for example "ZH" is
            // sent as "ZH" but kept locally as "zh-hans" or "zh-hant".
            player.put("lang", inputLanguageCode);
            KGResult<Void> updatePlayerResult = LocalPlayerManager.updatePlayer(player);
            // On failure the locale and saved code stay unchanged, and the failure's code passes
            // through to the caller.
            if (!updatePlayerResult.isSuccess()) {
                result = KGResult.ofResult(updatePlayerResult);
                return result;
            }

            KGLogger.debug("LocaleManager", "setLanguageCode: " + inputLanguageCode);
            // inputLanguageCode can be empty here only when systemLanguageCode is empty as well.
            if (TextUtils.isEmpty(inputLanguageCode)) {
                LocaleManager.languageCode = systemLanguageCode;
            } else {
                LocaleManager.languageCode = normalizeLanguageCode(context, inputLanguageCode);
            }

            // Saved under the current player id from CoreManager, which is where the login
            // listener reads it later.
            String playerId = CoreManager.getInstance().getPlayerId();
            changeLocale(context, LocaleManager.languageCode, playerId);

            result = KGResult.success();
        } catch (Exception e) {
            KGLogger.error("LocaleManager", e.toString(), e);
            // Any exception, including one thrown by the player update, becomes code 4001 with the
            // exception text.
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            // Runs on every exit, including the early return, so each call is logged with its
            // result and elapsed time.
            com.teltarix.log.ApiCallLogger.log(stopwatch.name, result, stopwatch.elapsed());
        }

        return result;
    }

    /**
     * The callback, when given, receives the result in onPostExecute after updateLanguageCode
     * finishes in the background.
     */
    public static void updateLanguageCodeAsync(final Context context, final String languageCode, final ResultCallback<Void> callback) {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Void... params) {
                return updateLanguageCode(context, languageCode);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void enableCountryCache() {
        countryCacheEnabled = true;
    }

    public static String getCountryCode(Context context) {
        return getCountryCode(context, false);
    }

    /**
     * With returnNull true a failed detection returns null; otherwise it becomes "zz". Only
     * non-null values are cached, so a null is retried on the next call while "zz" is cached like
     * any country.
     */
    public static String getCountryCode(Context context, boolean returnNull) {
        if (countryCacheEnabled) {
            String countryCode = PrefsStore.getString(context, "Locale", "country", null);
            if (TextUtils.isEmpty(countryCode) == false) {
                return countryCode;
            }
        }

        String countryCode = detectCountryCode(context);
        if (countryCode == null) {
            if (returnNull) {
                return null;
            }
            countryCode = "zz";
        }

        if (countryCacheEnabled) {
            PrefsStore.putString(context, "Locale", "country", countryCode);
        }

        return countryCode;
    }

    /**
     * Tries the SIM country, then GeoService, then the default locale's country; an empty value or
     * "zz" from the first two moves on to the next source. Results are lower case.
     */
    private static String detectCountryCode(Context context) {
        String simCountryCode = PhoneUtil.getUsimCountry(context);
        KGLogger.debug("LocaleManager", "simCountryCode: " + simCountryCode);
        if (TextUtils.isEmpty(simCountryCode) == false && "zz".equalsIgnoreCase(simCountryCode) == false) {
            return simCountryCode.toLowerCase();
        }

        KGResult<String> countryResult = GeoService.getCountry();
        if (countryResult.isSuccess()) {
            String geoIpCountryCode = countryResult.getContent();
            if (geoIpCountryCode.isEmpty() == false && geoIpCountryCode.equalsIgnoreCase("zz") == false) {
                // Use GeoIP only if it is valid
                geoIpCountryCode = geoIpCountryCode.toLowerCase();
                KGLogger.debug("LocaleManager", "geoIpCountryCode: " + geoIpCountryCode);
                return geoIpCountryCode;
            }
        }

        // These two GeoService codes end detection with null instead of falling back to the
        // locale, which is the only way getCountryCode(context, true) returns null.
        if (countryResult.getCode() == 1001 || countryResult.getCode() == 2001) {
            return null;
        }

        String localeCountryCode = Locale.getDefault().getCountry();
        KGLogger.debug("LocaleManager", "localeCountryCode: " + localeCountryCode);
        // An empty locale country gives "zz", so this last step never returns null.
        if (TextUtils.isEmpty(localeCountryCode)) {
            localeCountryCode = "zz";
        } else {
            localeCountryCode = localeCountryCode.toLowerCase();
        }

        return localeCountryCode;
    }

    /**
     * Raw offset from UTC in milliseconds, without daylight saving, for example 32400000 for
     * UTC+9; 0 when there is no default time zone.
     */
    public static long getTimeZoneOffset() {
        if (TimeZone.getDefault() != null) {
            long offset = TimeZone.getDefault().getRawOffset();
            KGLogger.debug("LocaleManager", "getTimeZoneOffset: " + offset);
            return offset;
        }

        return 0;
    }
}
