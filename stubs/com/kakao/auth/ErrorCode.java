// Stand-in for the messenger SDK's ErrorCode (an outside SDK no registry serves).
package com.kakao.auth;

/**
 * The SDK's own error codes, all 0 or below. -405 and -406 are the age codes KGResult has
 * messages for; the others are numbered in order.
 */
public enum ErrorCode {
    AUTH_ERROR_CODE(-1),
    CLIENT_ERROR_CODE(-2),
    UNDEFINED_ERROR_CODE(-3),
    INTERNAL_ERROR_CODE(-4),
    INVALID_PARAM_CODE(-5),
    NOT_SUPPORTED_API_CODE(-6),
    BLOCKED_ACTION_CODE(-7),
    ACCESS_DENIED_CODE(-8),
    EXCEED_LIMIT_CODE(-9),
    NOT_REGISTERED_USER_CODE(-10),
    ALREADY_REGISTERED_USER_CODE(-11),
    NOT_EXIST_KAKAO_ACCOUNT_CODE(-12),
    NOT_REGISTERED_PROPERTY_KEY_CODE(-13),
    NOT_EXIST_APP_CODE(-14),
    NOT_EXIST_APP_CATEGORY_CODE(-15),
    INVALID_TOKEN_CODE(-16),
    INVALID_SCOPE_CODE(-17),
    NEED_TO_AGE_AUTHENTICATION(-405),
    UNDER_AGE_LIMIT(-406),
    NOT_EXIST_KAKAOTALK_USER_CODE(-18),
    NOT_SUPPORTED_OS(-19),
    MSG_DISABLED(-20),
    MSG_SENDER_RECEIVER_MONTHLY(-21),
    MSG_SENDER_DAILY(-22),
    NOT_EXIST_KAKAOSTORY_USER_CODE(-23),
    EXCEED_MAX_UPLOAD_SIZE(-24),
    EXECUTION_TIMED_OUT(-25),
    INVALID_STORY_SCRAP_URL(-26),
    INVALID_STORY_ACTIVITY_ID(-27),
    EXCEED_MAX_UPLOAD_NUMBER(-28),
    NOT_EXIST_DEVELOPER_CODE(-29),
    NOT_EXIST_PUSH_TOKEN(-30),
    INVALID_FRIENDS_RESULT_ID(-31),
    /**
     * This code is -32 here, while the messenger SDK gives it -9798, so apart from the two age
     * codes these numbers differ from the SDK's.
     */
    KAKAO_MAINTENANCE_CODE(-32);

    private final int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
