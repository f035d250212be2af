/*
 * Reads a promotion referrer when the app is launched, asks the promotion service to check it, and
 * shows the outcome in a dialog. initialize must run first, because checkUrlPromotion accepts only
 * launch URIs whose scheme matches the scheme it builds and whose authority is "urlpromotion". The
 * referrer comes from the URI's query and, when there is none, from the stored install referrer.
 * The static lastReferrer is shared across calls, so a referrer that was already checked
 * successfully in this process is not sent again.
 */
package com.teltarix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.config.ConfigurationData;
import com.teltarix.core.FeatureManager;
import com.teltarix.invite.InviteStorage;
import com.teltarix.permission.DialogHelper;
import com.teltarix.util.ResourceHelper;

public class UrlPromotionManager {
    private static final String TAG = "UrlPromotionManager";

    /**
     * Stays empty until initialize runs. Example: game id 123 gives "teltarix123", matched
     * against the launch URI scheme ignoring case.
     */
    private static String urlScheme = "";
    /**
     * Set only after a successful service check and compared ignoring case. Being static and in
     * memory, it lasts only as long as the process. While it is null, equalsIgnoreCase returns
     * false, so the first referrer always goes to the service.
     */
    private static String lastReferrer;

    public static void initialize(ConfigurationData configurationData) {
        urlScheme = "teltarix" + configurationData.getGameId();

        KGLogger.verbose(TAG, "Url Scheme: " + urlScheme);
    }

    public static KGResult<Void> checkUrlPromotion(Activity activity) {
        // With the feature off, the launch intent is never read and the call reports success.
        if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.promotion)) {
            return KGResult.success();
        }

        KGLogger.debug(TAG, "checkUrlPromotion: " + activity);

        // Each check below only logs and falls through, so a missing activity, intent, URI, scheme
        // match, authority or referrer leaves referrer null and leads to the stored-referrer
        // fallback.
        try {
            String referrer = null;
            if (activity == null) {
                KGLogger.error(TAG, "activity is null");
            } else {
                Intent intent = activity.getIntent();
                if (intent == null) {
                    KGLogger.verbose(TAG, "intent is null");
                } else {
                    Uri uri = intent.getData();
                    KGLogger.verbose(TAG, "Uri: " + uri);
                    if (uri == null) {
                        KGLogger.verbose(TAG, "uri is null");
                    } else {
                        String scheme = uri.getScheme();
                        if (!urlScheme.equalsIgnoreCase(scheme)) {
                            KGLogger.verbose(TAG, "scheme is not equals: " + scheme);
                        } else {
                            String authority = uri.getAuthority();
                            if (!"urlpromotion".equalsIgnoreCase(authority)) {
                                KGLogger.verbose(TAG, "authority is not equals: " + authority);
                            } else {
                                String urlReferrer = uri.getQueryParameter("referrer");
                                KGLogger.verbose(TAG, "referrer: " +  urlReferrer);

                                if (TextUtils.isEmpty(urlReferrer)) {
                                    KGLogger.verbose(TAG, "referrer is null: " +  urlReferrer);
                                } else {
                                    referrer = urlReferrer;
                                }
                            }
                        }
                    }
                }
            }

            KGLogger.verbose(TAG, "click referrer: " + referrer);
            // The stored install referrer is used only when the launch URI gave none. A stored
            // value that contains "kgi" ends the call with success and no service check.
            if (TextUtils.isEmpty(referrer)) {
                referrer = InviteStorage.loadReferrer(activity); // 설치 추천인코드 조회

                KGLogger.verbose(TAG, "install referrer: " + referrer);
                if (TextUtils.isEmpty(referrer)) {
                    return KGResult.success();
                }

                if (referrer.contains("kgi")) {
                    return KGResult.success();
                }
            }

            // Skips a referrer that already succeeded in this process, for example when the same
            // launch intent is read again.
            if (referrer.equalsIgnoreCase(lastReferrer)) {
                KGLogger.verbose(TAG, "already used referrer: " + referrer);
                return KGResult.success();
            }

            KGResult<String> result = PromotionService.checkUrlPromotion(referrer);
            KGLogger.verbose(TAG, "PromotionService.checkUrlPromotion(click): " + result + " : " + result.getContent());
            if (result.isSuccess()) {
                // Recording the referrer and clearing the stored one happen only on success. A
                // failed check leaves both as they were, so a later call sends the same referrer
                // again.
                lastReferrer = referrer;
                InviteStorage.clearReferrer(activity);

                String showResult = result.getContent();

                KGLogger.debug(TAG, "showResultUi: " + showResult);

                // The result content is a status string matched ignoring case. Three statuses map
                // to messages, "NO_PROMOTION" shows nothing, and any other value is only logged.
                if ("ACHIEVED".equalsIgnoreCase(showResult)) {
                    DialogHelper.showMessage(activity, ResourceHelper.getString(activity, R.string.zinny_sdk_promotion_url_achieved), true);
                } else if ("ALREADY_RECEIVED".equalsIgnoreCase(showResult)) {
                    DialogHelper.showMessage(activity, ResourceHelper.getString(activity, R.string.zinny_sdk_promotion_url_already_achieved), true);
                } else if ("ENDED".equalsIgnoreCase(showResult)) {
                    DialogHelper.showMessage(activity, ResourceHelper.getString(activity, R.string.zinny_sdk_promotion_url_ended), true);
                } else if ("NO_PROMOTION".equalsIgnoreCase(showResult)) {
                    // no-op
                } else {
                    KGLogger.warn(TAG, "Undefined Result String: " + showResult);
                }
            }

            // A failed service result is not passed to the caller. Only an exception changes the
            // returned result.
            return KGResult.success();
        } catch (Exception e) {
            KGLogger.debug(TAG, e.toString(), e);
            // Any exception thrown above, including a null result from the service, becomes code
            // 4001 with the exception text as its description.
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
