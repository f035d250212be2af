// Stand-in for the messenger SDK's ResponseBody (an outside SDK no registry serves).
package com.kakao.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object body; a missing or mistyped key throws ResponseBodyException.
 */
public class ResponseBody {
    private final JSONObject json;

    public ResponseBody(String data) throws ResponseBodyException {
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public String getString(String key) throws ResponseBodyException {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public int getInt(String key) throws ResponseBodyException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public static class ResponseBodyException extends Exception {
        public ResponseBodyException(Throwable cause) {
            super(cause);
        }
    }
}
