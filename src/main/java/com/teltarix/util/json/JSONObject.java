/*
 * A JSON object as an insertion-ordered map, so toJsonString writes keys in the order they were
 * put.
 */
package com.teltarix.util.json;

import java.util.LinkedHashMap;

/**
 * A JSON object. The login content is Java-serialized into prefs, so the serial UID stays fixed.
 */
public class JSONObject extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
