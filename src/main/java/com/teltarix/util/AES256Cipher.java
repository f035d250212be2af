/*
 * Encrypts a string with AES under a key built from a text password and returns the ciphertext as
 * uppercase hex; decrypt reverses this. Both go through deriveKey, which fits the password bytes
 * to 16, and both use the provider's default "AES" transformation. Any failure is logged and
 * yields null.
 */
package com.teltarix.util;

import com.teltarix.KGLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AES256Cipher {
    /**
     * Strings become bytes in the platform default charset on both sides, so encrypt and decrypt
     * must run under the same default.
     */
    public static String encrypt(String keyString, String plainString) {
        try {
            byte[] key = deriveKey(keyString.getBytes());
            byte[] plain = plainString.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encryptBytes;
            encryptBytes = cipher.doFinal(plain);
            return toHex(encryptBytes);
        } catch (Exception e) {
            KGLogger.error("AES256Cipher", "encodeString", e);
            return null;
        }
    }

    public static String decrypt(String keyString, String encryptString) {
        try {
            byte[] key = deriveKey(keyString.getBytes());
            // Reads two hex characters per byte; with an odd length the last character is ignored.
            // "FF" parses to 255, and byteValue wraps that to -1.
            byte[] encryptBytes = new byte[encryptString.length() / 2];
            for (int i = 0; i < encryptBytes.length; i++) {
                encryptBytes[i] = Integer.valueOf(encryptString.substring(i * 2, i * 2 + 2), 16).byteValue();
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] plainBytes = cipher.doFinal(encryptBytes);
            return new String(plainBytes);
        } catch (Exception e) {
            KGLogger.error("AES256Cipher", "decodeString", e);
            return null;
        }
    }

    private static byte[] deriveKey(byte[] key) throws Exception {
        // KeyUtil.padOrTruncate fits the password bytes to 16; the SecretKeySpec round trip
        // returns those same bytes.
        byte[] fixedLengthKey = KeyUtil.padOrTruncate(key, 16);
        SecretKeySpec secretKeySpec = new SecretKeySpec(fixedLengthKey, "AES");
        return secretKeySpec.getEncoded();
    }

    private static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final String HEXES = "0123456789ABCDEF";
        StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            // The mask removes sign extension: byte -1 shifted right is still -1, and & 0x0F gives
            // 15, so it prints "FF".
            hex.append(HEXES.charAt((raw[i] >> 4) & 0x0F)).append(HEXES.charAt(raw[i] & 0x0F));
        }
        return hex.toString();
    }
}
