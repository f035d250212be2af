/*
 * Gates login, connect and auto-login on the current terms versions, and sends the answers once
 * the player is logged in. checkAgreement fetches what the account agreed to and works out which
 * terms are outdated. It shows the agreement page, blocks until the page answers, and stores the
 * answers in the shared answers map. onLoginCompleted later drains that map into one setAgreement
 * call, and clearAgreementData drops it. The map is shared across threads and only touched under
 * its own lock.
 */
package com.teltarix.auth.agreement;

import android.app.Activity;
import android.net.Uri;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.idp.IdpAccount;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.server.AgreementService;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.json.JSONObject;
import com.teltarix.web.ResultForwarder;
import com.teltarix.web.WebDialogManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Terms agreement around login. The lookup gives what the player has agreed to: "y" under a term's name and
 * the version under name + "Ver". A term the infodesk gives a version for, and not agreed at that version, is
 * asked on the infodesk's agreement page in the in-app web view, which answers by following a link whose query
 * holds "y" or "n" for each term (e.g. game://agreement?termsOfService=y&policy=y). The answers are held until
 * the login completes; onLoginCompleted sends them.
 */
public class AgreementManager {
    public static Activity activity;
    public static String serverType;

    /**
     * Fixed order of terms, kept by the LinkedHashMaps, so when several terms are refused the 9001
     * always names the first of them in this order.
     */
    private static final String[] TERMS = {"termsOfService", "policy"};
    /** Answers not sent yet: term -> agreed. */
    private static final Map<String, Boolean> answers = new LinkedHashMap<>();

    public enum AgreementCheckType {
        LOGIN,
        CONNECT,
        AUTO_LOGIN
    }

    /**
     * A failed agreement lookup fails the check, and so the login, connect or start; so does a page closed
     * without agreeing to every term asked (9001). The content is the answers given, empty when nothing was
     * asked. The player is already logged in at AUTO_LOGIN, so those answers are sent at once.
     */
    @SuppressWarnings("unchecked")
    public static <T> KGResult<T> checkAgreement(Activity activity, IdpAccount account, AgreementCheckType checkType) {
        // Only CONNECT uses the connect lookup; LOGIN and AUTO_LOGIN share the login one.
        KGResult<JSONObject> result = checkType == AgreementCheckType.CONNECT
                ? AgreementService.getAgreementForConnect(account.getIdpCode(), account.getUserId())
                : AgreementService.getAgreementForLogin(account.getIdpCode(), account.getUserId());
        KGLogger.debug("AgreementManager", "checkAgreement(" + checkType + "): " + result);
        if (!result.isSuccess()) {
            return KGResult.<T>ofResult(result);
        }

        // Missing content, or an agreement value that is no Map, counts as nothing agreed, so
        // every term with a version is asked.
        Object agreed = result.getContent() != null ? result.getContent().get("agreement") : null;
        Map<String, Boolean> asked = new LinkedHashMap<>();
        for (String term : TERMS) {
            String version = versionOf(term);
            // Example: with policy version "3", {policy: "y", policyVer: "2"} asks policy and
            // {policy: "y", policyVer: "3"} skips it; a null version skips the term whatever was
            // agreed.
            if (version != null && !(agreed instanceof Map && "y".equals(((Map<?, ?>) agreed).get(term))
                    && version.equals(((Map<?, ?>) agreed).get(term + "Ver")))) {
                asked.put(term, false);
            }
        }
        if (asked.isEmpty()) {
            return KGResult.<T>successWith((T) asked);
        }

        ResultWaiter<KGResult<String>> waiter = ResultWaiter.create();
        WebDialogManager.show(activity, InfodeskHelper.getAgreementUrl(), new ResultForwarder(waiter));
        // Blocks the calling thread until the ResultForwarder releases the waiter with the page's
        // outcome.
        waiter.await(-1L);
        KGLogger.debug("AgreementManager", "agreement page: " + waiter.result);
        if (!waiter.result.isSuccess()) {
            return KGResult.<T>ofResult(waiter.result);
        }

        // The content is the link the page followed; only its query parameters are read.
        Uri link = Uri.parse(waiter.result.getContent());
        for (String term : asked.keySet()) {
            // A missing parameter counts as refusal too, and returning here stores nothing, so
            // terms already accepted earlier in this loop are not kept either.
            if (!"y".equals(link.getQueryParameter(term))) {
                return KGResult.ofCodeAndDesc(9001, "terms not agreed: " + term);
            }
            asked.put(term, true);
        }
        // Answers add to those already held; a term asked again overwrites its earlier answer.
        synchronized (answers) {
            answers.putAll(asked);
        }
        // For LOGIN and CONNECT the answers stay held until the caller invokes onLoginCompleted.
        if (checkType == AgreementCheckType.AUTO_LOGIN) {
            onLoginCompleted();
        }
        return KGResult.<T>successWith((T) asked);
    }

    /** Sends the answers held, each with the version agreed to. */
    public static void onLoginCompleted() {
        Map<String, String> agreement = new LinkedHashMap<>();
        synchronized (answers) {
            for (Map.Entry<String, Boolean> answer : answers.entrySet()) {
                agreement.put(answer.getKey(), AgreementApi.toYesNo(answer.getValue()));
                // The version is read again at send time, not taken from when the page was
                // answered, so an infodesk that changed in between sends its newer version.
                agreement.put(answer.getKey() + "Ver", versionOf(answer.getKey()));
            }
            // Cleared under the same lock as the copy, so a second call sends nothing and answers
            // added meanwhile wait for the next call.
            answers.clear();
        }
        // With no answers held, no request is made; the setAgreement result is only logged, and a
        // failed send does not put the answers back.
        if (!agreement.isEmpty()) {
            KGLogger.debug("AgreementManager", "setAgreement: " + AgreementApi.setAgreement(agreement));
        }
    }

    public static void clearAgreementData() {
        synchronized (answers) {
            answers.clear();
        }
    }

    /**
     * Any term other than "policy" gets the terms-of-service version, so a new entry in TERMS also
     * needs its own branch here.
     */
    private static String versionOf(String term) {
        return "policy".equals(term) ? InfodeskHelper.getPolicyVer() : InfodeskHelper.getTermsOfServiceVer();
    }
}
