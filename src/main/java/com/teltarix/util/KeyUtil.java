/*
 * Fits a key to a fixed byte length: a 5-byte key at length 8 gets three zero bytes appended, and
 * a 20-byte key at 16 keeps its first 16.
 */
package com.teltarix.util;

import java.util.Arrays;

public final class KeyUtil {
    /**
     * The key cut to length bytes, or padded with zero bytes up to it.
     */
    public static byte[] padOrTruncate(byte[] key, int length) {
        return Arrays.copyOf(key, length);
    }
}
