package com.teltarix;

/**
 * 로그인 도우미 클래스
 */
public class IdpLoginHelper {
}
