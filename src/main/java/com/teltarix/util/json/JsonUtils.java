/*
 * Parses JSON text through JsonParser and writes Java values back to JSON text. toJson walks the
 * value recursively, picking the first matching branch of write; quote escapes strings on the way
 * out.
 */
package com.teltarix.util.json;

import com.teltarix.util.json.parser.JsonParser;
import com.teltarix.util.json.parser.ParseException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public final class JsonUtils {
    /**
     * Objects come back as JSONObject, arrays as JSONArray, integers as Long, other numbers as Double.
     */
    public static Object parse(String s) throws ParseException {
        // JsonParser is not thread-safe, so each call gets its own.
        return new JsonParser().parse(s, null);
    }

    /**
     * null gives "null", a Map gives an object, and a Collection or Object[] gives an array. Any
     * other unknown object is written as its quoted toString().
     */
    public static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            quote((String) value, sb);
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            // Before JsonSerializable: KGResult and KeyBaseResult are Maps whose toJson() comes back here.
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                // Keys go through String.valueOf, so a null key is written as "null" and a number
                // key as its quoted digits.
                quote(String.valueOf(entry.getKey()), sb);
                sb.append(':');
                write(entry.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object element : (Collection<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(element, sb);
            }
            sb.append(']');
        } else if (value instanceof Object[]) {
            // Object arrays go through the Collection branch; a primitive array is not Object[]
            // and falls to the last branch.
            write(Arrays.asList((Object[]) value), sb);
        } else if (value instanceof JsonSerializable) {
            sb.append(((JsonSerializable) value).toJson());
        } else {
            quote(value.toString(), sb);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Finds the character in the quote, backslash, b, f, n, r, t list, and the same index
            // in the second string gives its escape letter; a newline, for example, becomes
            // backslash n.
            int escape = "\"\\\b\f\n\r\t".indexOf(c);
            if (escape >= 0) {
                sb.append('\\').append("\"\\bfnrt".charAt(escape));
            } else if (c < 0x20) {
                // Other control characters become a six-character escape: 0x01 | 0x10000 is hex
                // "10001", and dropping the leading 1 gives "0001".
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
