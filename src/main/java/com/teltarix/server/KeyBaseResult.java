/*
 * Represents a server or operation result as an ordered map with the keys code, desc and content,
 * so it can be serialized straight to JSON through JsonUtils. The success factories fix code 200
 * with desc Success, and the failure factories take a caller code. fromMap and subclasses wrap an
 * existing map instead. isSuccess compares code with 200, and getDesc falls back to a reflective
 * lookup in ResultCodes when desc is empty.
 */
package com.teltarix.server;

import android.text.TextUtils;

import com.teltarix.util.json.JsonSerializable;
import com.teltarix.util.json.JsonUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyBaseResult<T> extends LinkedHashMap implements JsonSerializable
{
    private static final long serialVersionUID = -8349956291777706222L;


    @Override
    public Object put(Object key, Object value) {
        // Every put is routed through putValue. A non-String key fails with ClassCastException.
        return this.putValue((String)key, value);
    }

    private KeyBaseResult(int code, String desc, T content) {
        this.putValue("code", code);
        this.putValue("desc", desc);
        this.putValue("content", content);
    }

    protected KeyBaseResult(Map other) {
        super(other);
    }

    public static <T> KeyBaseResult<T> success() {
        return new KeyBaseResult<T>(200, "Success", null);
    }

    public static <T> KeyBaseResult<T> successWithContent(T content) {
        return new KeyBaseResult<T>(200, "Success", content);
    }

    public static <T> KeyBaseResult<T> failure(int nzcode) {
        return new KeyBaseResult<T>(nzcode, "", null);
    }

    public static <T> KeyBaseResult<T> failureWithDesc(int nzcode, String desc) {
        return new KeyBaseResult<T>(nzcode, desc, null);
    }

    public static <T> KeyBaseResult<T> create(int nzcode, String desc, T content) {
        return new KeyBaseResult<T>(nzcode, desc, content);
    }

    public static <T> KeyBaseResult<T> fromMap(Map<String, Object> resultMap) {
        return new KeyBaseResult<T>(resultMap);
    }

    public final boolean isSuccess() {
        return (this.getCode() == 200);
    }

    public final int getCode() {
        // The stored code must be an Integer. A missing key throws NullPointerException on
        // unboxing, and any other number type throws ClassCastException.
        return (Integer) get("code");
    }

    public final String getDesc() {
        String desc = (String) get("desc");

        // An empty or missing desc, as produced by failure(code), is replaced by the matching
        // ResultCodes constant name, or by an empty string when none matches.
        if (TextUtils.isEmpty(desc))
            desc = getCodeName();

        return desc;
    }

    // Looks up the name of the ResultCodes constant matching the current code.
    private String getCodeName() {
        try {
            Field[] fields = ResultCodes.class.getDeclaredFields();

            for(Field field : fields) {
                // get(null) reads static fields only. An instance field throws, the catch swallows
                // it, and the search ends with an empty name.
                Object object = field.get(null);

                if(object instanceof Integer) {
                    int value = (int) object;

                    if(getCode() == value) {
                        return field.getName();
                    }
                }
            }
        }
        catch (Exception ignored) {
        }

        return "";
    }

    public final T getContent() {
        // The stored value is cast to T without a check, so a type mismatch surfaces where the
        // caller uses the result.
        return (T) get("content");
    }

    public final Object putValue(String key, Object value) {
        return super.put(key, value);
    }

    @Override
    public String toString() {
        if (isSuccess())
            return "NZResult [Success]";

        return "NZResult [code=" + getCode() + " ,description=" + getDesc() + "]";
    }

    @Override
    public final String toJson() {
        return JsonUtils.toJson(this);
    }

    public static final class ResultCodes
    {

    }
}
