/*
 * Flattens a Kakao IngameStatus into a nested map wrapped in KGIngameStatus, and keeps failed
 * results unchanged.
 */
package com.teltarix;

import com.kakao.reach.ingame.response.model.IngameStatus;

import java.util.LinkedHashMap;
import java.util.Map;

public class IngameStatusConverter {

    // Turns an IngameStatus result into a KGIngameStatus result; failed results are passed on as they are.
    static KGResult<KGIngameStatus> convert(KGResult<IngameStatus> kgResult) {
        if(kgResult.isSuccess() == false) {
            return KGResult.ofResult(kgResult);
        }

        IngameStatus status = kgResult.getContent();
        // LinkedHashMap keeps insertion order, so the keys iterate as with_game, then
        // enablePlusFriendPage, then newAgreementTalkVersion.
        Map<String, Object> map = new LinkedHashMap<>();

        // The withGame fields go in their own map under "with_game". getWithGame() is read three
        // times, and a null value would throw NullPointerException.
        Map<String, Object> withGameMap = new LinkedHashMap<>();
        withGameMap.put("showNewBadge", status.getWithGame().isShowNewBadge());
        withGameMap.put("lastModifiedAt", status.getWithGame().getLastModifiedAt());
        withGameMap.put("homeUrl", status.getWithGame().getHomeUrl());

        map.put("with_game", withGameMap);
        map.put("enablePlusFriendPage", status.isEnablePlusFriendPage());
        map.put("newAgreementTalkVersion", status.getNewAgreementTalkVersion());

        return KGResult.successWith(new KGIngameStatus(map));
    }

}
