package com.teltarix.util.json.parser;

import java.util.List;
import java.util.Map;

/**
 * Container factory for creating containers for JSON object and JSON array.
 */
public interface ContainerFactory {
    /**
     * @return A Map instance to store JSON object, or null to use JSONObject.
     */
    Map<String, Object> createObjectContainer();
    
    /**
     * @return A List instance to store JSON array, or null to use JSONArray.
     */
    List<Object> createArrayContainer();
}
