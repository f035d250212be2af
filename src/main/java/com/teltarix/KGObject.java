package com.teltarix;

import com.teltarix.util.json.JsonSerializable;
import com.teltarix.util.json.JsonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KAKAO GAME SDK 객체의 기반 클래스.
 *
 */
public abstract class KGObject implements JsonSerializable, Serializable {

    private static final long serialVersionUID = 4099866129531658860L;

    /**
     * Held by reference. getProperties returns this same map, so changes through it affect the
     * object.
     */
    protected final Map<String, Object> properties;

    protected KGObject() {
        this(new LinkedHashMap<String, Object>());
    }

    /**
     * A null map is allowed. Reads then act as if the map were empty, and putValue and putAll do
     * nothing.
     */
    protected KGObject(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * 프로퍼티를 가져온다.
     *
     * @param key 키
     * @return 프로퍼티 값
     */
    public final Object getProperty(String key) {
        return this.getValue(key);
    }

    /**
     * 프로퍼티를 가져온다.
     *
     * @param key 키
     * @return 프로퍼티 값
     */
    public final Object getValue(String key) {
        if (this.properties != null) {
            return this.properties.get(key);
        }
        return null;
    }

    /**
     * 프로퍼티 맵을 가져온다.
     *
     * @return 프로퍼티 맵
     */
    public final Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * 프로퍼티가 존재하는지 확인한다.
     *
     * @param key 키
     * @return 프로퍼티 존재 여부
     */
    public final boolean hasProperty(String key) {
        if (this.properties != null) {
            return this.properties.containsKey(key);
        }
        return false;
    }

    /**
     * 프로퍼티를 갱신한다.
     *
     * @param key 키
     * @param value 값
     */
    protected void putValue(String key, Object value) {
        if (this.properties != null) {
            this.properties.put(key, value);
        }
    }

    /**
     * 프로퍼티들을 추가한다.
     *
     * @param properties 추가할 프로퍼티들
     */
    protected final void putAll(Map<String, Object> properties) {
        if (this.properties != null) {
            this.properties.putAll(properties);
        }
    }

    @Override
    public String toString() {
        // Gives the same output as toJson.
        return JsonUtils.toJson(this.properties);
    }

    @Override
    public final String toJson() {
        return JsonUtils.toJson(this.properties);
    }
}
