/*
 * A JSON array as a plain ArrayList of values, written out through JsonUtils.toJson.
 */
package com.teltarix.util.json;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
