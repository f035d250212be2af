/*
 * JsonUtils.toJson inserts toJson()'s text unchanged, unless the object is also a Map or
 * Collection.
 */
package com.teltarix.util.json;

/**
 * An object that writes itself as JSON text.
 */
public interface JsonSerializable {
    String toJson();
}
