/*
 * Declares a public class with no fields or methods, so instances hold no state.
 */
package com.teltarix.kakao;

public class KakaoIngameService {
}
