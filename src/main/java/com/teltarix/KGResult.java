/*
 * Holds an operation's outcome as an ordered map with code, desc, content and message entries, so
 * it can be turned into JSON directly. Factory methods build instances. Setting the code through
 * put or putField rebuilds message from localized strings, using the activity held by CoreManager.
 * Success means code 200, and getDesc falls back to the name of a matching int constant in Codes
 * when desc is empty.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.core.CoreManager;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.ResourceHelper;
import com.teltarix.util.json.JsonSerializable;
import com.teltarix.util.json.JsonUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class KGResult<T> extends LinkedHashMap implements JsonSerializable {
    private static final long serialVersionUID = -8349956291777706222L;

    @Override
    public Object put(Object k, Object v) {
        // Routes every single-entry insertion through putField, so a code written with put also
        // refreshes message. A non-String key throws ClassCastException.
        return this.putField((String) k, v);
    }

    private KGResult(int code, String description, T content) {
        putField("code", code);
        putField("desc", description);
        putField("content", content);
        // putField("code") above has already set message, so this line overwrites it with the same
        // value.
        putField("message", buildMessage(code));
    }

    private KGResult(Map<?, ?> map) {
        // No message is computed here: the source map's entries are copied as they are.
        super(map);
    }

    public static <T> KGResult<T> success() {
        return new KGResult<>(200, "Success", null);
    }

    public static <T> KGResult<T> successWith(T content) {
        return new KGResult<>(200, "Success", content);
    }

    public static <T> KGResult<T> ofCode(int code) {
        return new KGResult<>(code, "", null);
    }

    public static <T> KGResult<T> ofCodeAndDesc(int code, String description) {
        return new KGResult<>(code, description, null);
    }

    public static <T> KGResult<T> of(int code, String description, T content) {
        return new KGResult<>(code, description, content);
    }

    /**
     * Copies code, desc, content (and message, if any) from another result map, such as a KGResult
     * or a ServerResult, keeping its code.
     */
    public static <T> KGResult<T> ofResult(Map<?, ?> resultMap) {
        return new KGResult<>(resultMap);
    }

    public final boolean isSuccess() {
        return getCode() == 200;
    }

    public final int getCode() {
        // Unboxes the stored code. A map without a code entry throws NullPointerException, and a
        // non-Integer value throws ClassCastException.
        return (int) get("code");
    }

    public final String getDesc() {
        String desc = (String) get("desc");
        // A null or empty desc, as ofCode stores, falls back to the constant name. For example,
        // ofCode(5001).getDesc() gives the name of the Codes field equal to 5001, or an empty
        // string if there is none.
        return TextUtils.isEmpty(desc) ? getCodeName() : desc;
    }

    private String getCodeName() {
        // Scans Codes by reflection for a static int field equal to the code, and the first match
        // wins. Any reflection exception ends the scan and yields an empty string.
        try {
            Field[] fields = Codes.class.getDeclaredFields();
            for (Field field : fields) {
                Object fieldValue = field.get(null);
                if (fieldValue instanceof Integer) {
                    int value = (int) fieldValue;
                    if (getCode() == value) {
                        return field.getName();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public final T getContent() {
        return (T) get("content");
    }


    public final Object putField(String key, Object value) {
        Object prevValue = super.put(key, value);
        // Writing code also rewrites message, which keeps message in step with the latest code
        // until setMessage overrides it.
        if ("code".equals(key)) {
            // puts message
            putField("message", buildMessage(getCode()));
        }
        return prevValue;
    }

    public final void setMessage(String message) {
        // A null message is ignored, so the code-derived message stays in place.
        if (message != null) {
            putField("message", message);
        }
    }

    /**
     * Returns an empty string for 200, for 9001 and when no activity is registered. Other codes
     * map to localized text, and the network codes and the default case format the code number
     * into that text.
     */
    private static String buildMessage(int code) {
        String message = null;
        if (code != 200) {
            Activity activity = CoreManager.getInstance().activity;
            if (activity != null) {
                switch (code) {
                    case 1001:
                    case 2001:
                    case 2004:
                        message = ResourceHelper.getString(activity, R.string.zinny_sdk_error_msg_network,
                                new Object[]{code});
                        break;
                    case 401:
                    case 4010:
                        message = ResourceHelper.getString(activity, R.string.zinny_sdk_error_msg_auth);
                        break;
                    case 406:
                        message = ResourceHelper.getString(activity, R.string.zinny_sdk_error_msg_connect);
                        break;
                    case 9001:
                        break;
                    case -405:
                        message = ResourceHelper.getString(activity, "zinny_sdk_reach_kakao_age_check_failed");
                        break;
                    case -406: {
                        // The age-limit message is formatted with the limit minus one, so a limit
                        // of 19 shows 18.
                        int limit = InfodeskHelper.getAgeLimit();
                        message = ResourceHelper.getString(activity, "zinny_sdk_reach_kakao_age_limit",
                                new Object[]{limit - 1});
                        break;
                    }
                    default:
                        message = ResourceHelper.getString(activity, R.string.zinny_sdk_error_msg_common,
                                new Object[]{code});
                        break;
                }
            }
        } else {
            return "";
        }

        if (message != null) {
            return message;
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        String toShownString;
        // A success shows only the content. A failure shows code, desc (with its constant-name
        // fallback) and message.
        if (isSuccess()) {
            toShownString = "KGResult [Success]: " + (getContent() == null ? "null" : getContent().toString());
        } else {
            String description = " ,description=" + getDesc();
            String message = ", message=" + (String) get("message");
            toShownString = "KGResult [code=" + getCode() + description + message + "]";
        }

        return toShownString;
    }

    @Override
    public final String toJson() {
        return JsonUtils.toJson(this);
    }

    public static final class Codes {
    }
}
