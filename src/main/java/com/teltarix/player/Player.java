/*
 * A player data object backed by KGObject's key-value data, which exposes the stored playerId as a
 * string.
 */
package com.teltarix.player;

import com.teltarix.KGObject;

import java.util.Map;

public class Player extends KGObject {
    private static final long serialVersionUID = 1509065419721815783L;

    public Player(Map<String, Object> data) {
        super(data);
    }

    public final String getPlayerId() {
        return (String) getValue("playerId");
    }
}
