/*
 * Builds the logged-in player's IdP profile from CoreManager's stored account: a handler that
 * implements IdpProfileProvider supplies its own, otherwise a plain profile holds just the idp
 * code and user id. getIdpCode maps the stored code text back to a KGIdpCode constant.
 */
package com.teltarix;

import com.teltarix.core.CoreManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.idp.IdpAuthHandler;
import com.teltarix.idp.IdpAuthManager;
import com.teltarix.idp.IdpProfileProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The IdP profile of the logged-in player.
 */
public class KGIdpProfile extends KGObject {
    private static final long serialVersionUID = 1L;

    /**
     * value is the idp code: the key of the handler and path maps, compared with
     * IdpAccount.getIdpCode().
     */
    public enum KGIdpCode {
        Guest("zd3"),
        Kakao("kakao2"),
        Facebook("facebook"),
        Google("googleplaygame");

        public final String value;

        KGIdpCode(String value) {
            this.value = value;
        }
    }

    protected KGIdpProfile(Map<String, Object> properties) {
        super(properties);
    }

    /**
     * The IdP handler's profile when the handler provides one, else the stored account's code and
     * user id (not its token); null when no account is stored.
     */
    public static KGIdpProfile getCurrentProfile() {
        IdpAccount account = CoreManager.getCurrentIdpAccount();
        if (account == null) {
            return null;
        }

        // The handler is looked up by the account's code, the same text that KGIdpCode.value
        // holds.
        IdpAuthHandler handler = IdpAuthManager.getHandler(account.getIdpCode());
        if (handler instanceof IdpProfileProvider) {
            return ((IdpProfileProvider) handler).getProfile();
        }

        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("idpCode", account.getIdpCode());
        properties.put("userId", account.getUserId());
        return new KGIdpProfile(properties);
    }

    public final KGIdpCode getIdpCode() {
        // Matches each constant's value against "idpCode": "googleplaygame" gives Google, while an
        // unknown code, or a profile without "idpCode", gives null.
        for (KGIdpCode code : KGIdpCode.values()) {
            if (code.value.equals(getValue("idpCode"))) {
                return code;
            }
        }
        return null;
    }

    /**
     * No bridge URI of the IdP profile is named anywhere, so there is nothing to register.
     */
    public static void registerApis() {
    }
}
