package com.teltarix.standin;

import android.app.Activity;

import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.teltarix.KGIdpProfile;
import com.teltarix.auth.AuthDataManager;
import com.teltarix.auth.LoginData;
import com.teltarix.config.ConfigLoader;
import com.teltarix.idp.IdpAccount;
import com.teltarix.util.json.JSONObject;

import java.util.Map;

/** What an earlier run of the game leaves stored: a login of the account on the stand-in, saved as the SDK saves it. */
public final class StoredLogin {
    /** The messenger test user's login, with the messenger session that the messenger keeps open; returns its playerId. */
    public static String storeMessengerLogin(StandInServer server, Activity activity) {
        // The stub session must be opened first: its getAccessToken is null while closed, and that
        // token goes into the IdpAccount below.
        Session.getCurrentSession().open(activity);
        return store(server, activity, IdpAccount.create(KGIdpProfile.KGIdpCode.Kakao.value, String.valueOf(UserManagement.USER_ID),
                Session.getCurrentSession().getAccessToken(), null));
    }

    /**
     * Logs in with the account's user id as idpId and returns the new playerId; AuthDataManager is
     * initialized from the loaded config before setAuthData on every call.
     */
    @SuppressWarnings("unchecked")
    public static String store(StandInServer server, Activity activity, IdpAccount account) {
        JSONObject body = new JSONObject();
        body.put("idpId", account.getUserId());
        Map<String, Object> content = (Map<String, Object>) server.handle("auth/login", body, new String[1]).get("content");
        AuthDataManager.init(activity, ConfigLoader.loadConfig(activity).getContent());
        AuthDataManager.setAuthData(new LoginData(content) {
        }, account, true);
        return (String) ((Map<String, Object>) content.get("player")).get("playerId");
    }
}
