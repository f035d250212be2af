/*
 * Holds the messenger's ingame status map; only code in this package can create one.
 */
package com.teltarix;

import java.util.Map;

/**
 * The messenger's ingame status, as the map IngameStatusConverter builds.
 */
public class KGIngameStatus extends KGObject {

    KGIngameStatus(Map<String, Object> properties) {
        super(properties);
    }
}
