/*
 * Each constant carries its parameter text in value, set once by the constructor.
 */
package com.teltarix;

/**
 * Login type handed unchanged to the messenger IdP handler as its login parameter. No constants are
 * defined yet: no handler reads them.
 */
public enum KGKakaoAuthType {
    ;

    public final String value;

    KGKakaoAuthType(String value) {
        this.value = value;
    }
}
