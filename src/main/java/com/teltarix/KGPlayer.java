/*
 * Player data kept in the KGObject property map; the getters cast the "playerId" and "idpProfile"
 * entries, so these must hold a String and a KGIdpProfile respectively, or be absent.
 */
package com.teltarix;

import java.util.Map;

/**
 * 플레이어 클래스.
 *
 */
public class KGPlayer extends KGObject {

    private static final long serialVersionUID = -3391754726718360125L;

    protected KGPlayer(Map<String, Object> properties) {
        super(properties);
    }

    /**
     * @return 플레이어 아이디
     */
    public final String getPlayerId() {
        return (String) getValue("playerId");
    }

    /**
     * Reads "idpProfile", which KGLocalPlayer.getCurrentPlayer puts; null when it is absent.
     *
     * @return IDP 프로필
     */
    public final KGIdpProfile getIdpProfile() {
        return (KGIdpProfile) getValue("idpProfile");
    }

    /**
     * API 레지스터
     */
    static void registerApis() {
        // No bridge URI for players is named anywhere, so nothing is registered.
    }
}
