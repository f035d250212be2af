/*
 * Base for objects backed by a string-keyed map that subclasses supply. Reads and writes go
 * straight to that map, and both toString and toJson render it as JSON. A null map makes get
 * return null and putValue do nothing.
 */
package com.teltarix;

import com.teltarix.util.json.JsonSerializable;
import com.teltarix.util.json.JsonUtils;

import java.io.Serializable;
import java.util.Map;

public abstract class MapObject
        implements JsonSerializable, Serializable {
    private static final long serialVersionUID = 4099866129531658860L;
    protected final Map<String, Object> map;

    protected MapObject(Map<String, Object> map) {
        this.map = map;
    }

    public final Object get(String key) {
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public final Map<String, Object> getMap() {
        // Returns the backing map itself, so changes made through it show in this object.
        return this.map;
    }

    public void putValue(String key, Object value) {
        if (this.map != null) {
            this.map.put(key, value);
        }
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(map);
    }

    @Override
    public final String toJson() {
        return JsonUtils.toJson(map);
    }
}
