// Stand-in for the messenger SDK's KakaoTalkProfile (an outside SDK no registry serves).
package com.kakao.kakaotalk.response;

/**
 * Carries no fields, unlike the SDK's KakaoTalkProfile, which holds the user's talk nickname and
 * profile images.
 */
public class KakaoTalkProfile {
}
