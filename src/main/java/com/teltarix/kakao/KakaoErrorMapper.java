/*
 * Converts error codes held in a KGResult into this program's own error numbers. normalizeResult
 * first maps the result's top-level code. If that gives 400 or 403 and the result has content, it
 * reads a nested "code" and "msg" from the content instead. When the final number differs from the
 * original, it rewrites the result's code and adds the original code to the description.
 * mapErrorCode returns positive codes unchanged. It translates non-positive codes by comparing
 * them with the Kakao SDK's ErrorCode constants.
 */
package com.teltarix.kakao;

import android.text.TextUtils;

import com.kakao.auth.ErrorCode;
import com.teltarix.KGResult;
import com.teltarix.util.json.JSONObject;

public class KakaoErrorMapper {

    /**
     * Changes result in place; a null result returns with no change. Example: a result with code
     * 400 and content {"code": c, "msg": "m"}, where c equals INVALID_TOKEN_CODE's value, maps c
     * to 4010 and sets desc to "m". Because 4010 differs from 400, it then ends with code 4010 and
     * desc "m (Kakao Error Code: 400)".
     */
    public static void normalizeResult(KGResult<?> result) {
        if (result == null) {
            return;
        }
        int code = mapErrorCode(result.getCode());
        // Positive codes come back from mapErrorCode unchanged, so this matches a 400 or 403 code,
        // or an ACCESS_DENIED_CODE that was mapped to 403.
        if (code == 400 || code == 403) {
            if (result.getContent() != null) {
                try {
                    // The content must be a JSONObject whose "code" is a Long. A missing key or
                    // any other type throws, which is swallowed, and the code mapped from the
                    // top-level code is kept.
                    code = mapErrorCode(((Long) ((JSONObject) result.getContent()).get("code")).intValue());
                    try {
                        // desc is replaced with "msg" only after the nested code was read; a
                        // failure here still keeps the newly mapped code.
                        result.putField("desc", ((JSONObject) result.getContent()).get("msg"));
                    } catch (Exception e2) {
                    }
                } catch (Exception e) {
                }
            }
        }

        // If the mapping gave the same number, for example any positive code with no nested
        // override, the result is not rewritten.
        if (code != result.getCode()) {
            String desc = result.getDesc();
            if (TextUtils.isEmpty(desc)) {
                // getCode still returns the original code here because the "code" field is only
                // rewritten below; swapping the order would record the new code in the text.
                desc = "Kakao Error Code: " + result.getCode();
            } else {
                desc += " (Kakao Error Code: " + result.getCode() + ")";
            }
            result.putField("code", code);
            result.putField("desc", desc);
        }
    }

    /**
     * Positive codes are returned as they are. Non-positive codes are checked against the
     * ErrorCode constants in order, and the first match wins. Several constants share a target,
     * for example 4000, 4002, 4010 and 5001.
     */
    private static int mapErrorCode(int orgCode) {
        if (orgCode > 0) {
            return orgCode;
        }
        if (orgCode == ErrorCode.AUTH_ERROR_CODE.getErrorCode()) {
            return 4010;
        } else if (orgCode == ErrorCode.CLIENT_ERROR_CODE.getErrorCode()) {
            return 1001;
        } else if (orgCode == ErrorCode.UNDEFINED_ERROR_CODE.getErrorCode()) {
            return 9999;
        } else if (orgCode == ErrorCode.INTERNAL_ERROR_CODE.getErrorCode()) {
            return 500;
        } else if (orgCode == ErrorCode.INVALID_PARAM_CODE.getErrorCode()) {
            return 4000;
        } else if (orgCode == ErrorCode.NOT_SUPPORTED_API_CODE.getErrorCode()) {
            return 5001;
        } else if (orgCode == ErrorCode.BLOCKED_ACTION_CODE.getErrorCode()) {
            return 461;
        } else if (orgCode == ErrorCode.ACCESS_DENIED_CODE.getErrorCode()) {
            return 403;
        } else if ((orgCode == ErrorCode.EXCEED_LIMIT_CODE.getErrorCode()) ||
                (orgCode == ErrorCode.NOT_REGISTERED_USER_CODE.getErrorCode()) ||
                (orgCode == ErrorCode.ALREADY_REGISTERED_USER_CODE.getErrorCode()) ||
                (orgCode == ErrorCode.NOT_EXIST_KAKAO_ACCOUNT_CODE.getErrorCode()) ||
                (orgCode == ErrorCode.NOT_REGISTERED_PROPERTY_KEY_CODE.getErrorCode()) ||
                (orgCode == ErrorCode.NOT_EXIST_APP_CODE.getErrorCode())) {
            return 4002;
        } else if (orgCode == ErrorCode.NOT_EXIST_APP_CATEGORY_CODE.getErrorCode()) {
            return 4000;
        } else if (orgCode == ErrorCode.INVALID_TOKEN_CODE.getErrorCode()) {
            return 4010;
        } else if (orgCode == ErrorCode.INVALID_SCOPE_CODE.getErrorCode()) {
            return 4002;
        } else if (orgCode == ErrorCode.NEED_TO_AGE_AUTHENTICATION.getErrorCode()) {
            // The age-authentication and under-age codes map to themselves, so normalizeResult
            // leaves such results as they are.
            return ErrorCode.NEED_TO_AGE_AUTHENTICATION.getErrorCode();
        } else if (orgCode == ErrorCode.UNDER_AGE_LIMIT.getErrorCode()) {
            return ErrorCode.UNDER_AGE_LIMIT.getErrorCode();
        } else if (orgCode == ErrorCode.NOT_EXIST_KAKAOTALK_USER_CODE.getErrorCode()) {
            return 7202;
        } else if (orgCode == ErrorCode.NOT_SUPPORTED_OS.getErrorCode()) {
            return 5001;
        } else if (orgCode == ErrorCode.MSG_DISABLED.getErrorCode()) {
            return 7101;
        } else if (orgCode == ErrorCode.MSG_SENDER_RECEIVER_MONTHLY.getErrorCode()) {
            return 7001;
        } else if (orgCode == ErrorCode.MSG_SENDER_DAILY.getErrorCode()) {
            return 7002;
        } else if (orgCode == ErrorCode.NOT_EXIST_KAKAOSTORY_USER_CODE.getErrorCode()) {
            return 4002;
        } else if (orgCode == ErrorCode.EXCEED_MAX_UPLOAD_SIZE.getErrorCode()) {
            return 7003;
        } else if (orgCode == ErrorCode.EXECUTION_TIMED_OUT.getErrorCode()) {
            return 2001;
        } else if ((orgCode == ErrorCode.INVALID_STORY_SCRAP_URL.getErrorCode()) ||
                (orgCode == ErrorCode.INVALID_STORY_ACTIVITY_ID.getErrorCode())) {
            return 4000;
        } else if (orgCode == ErrorCode.EXCEED_MAX_UPLOAD_NUMBER.getErrorCode()) {
            return 7004;
        } else if (orgCode == ErrorCode.NOT_EXIST_DEVELOPER_CODE.getErrorCode()) {
            return 4000;
        } else if (orgCode == ErrorCode.NOT_EXIST_PUSH_TOKEN.getErrorCode()) {
            return 4002;
        } else if (orgCode == ErrorCode.INVALID_FRIENDS_RESULT_ID.getErrorCode()) {
            return 4000;
        } else if ((orgCode == ErrorCode.KAKAO_MAINTENANCE_CODE.getErrorCode())) {
            return 473;
        }
        // An unmatched non-positive code is returned unchanged, so normalizeResult does not
        // rewrite it.
        return orgCode;
    }
}
