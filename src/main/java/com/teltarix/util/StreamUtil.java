/*
 * Stream and URL-encoding helpers that always use UTF-8.
 */
package com.teltarix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StreamUtil {
    /**
     * Reads the whole stream as UTF-8 text. A null stream (e.g. no error body) gives null.
     */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads up to 4096 chars at a time until read returns -1. Decoding happens once at the
        // end, so a multibyte character split across two reads is still decoded whole.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        // HTML form encoding, so a space becomes "+" and "é" becomes "%C3%A9".
        return URLEncoder.encode(value, "UTF-8");
    }
}
