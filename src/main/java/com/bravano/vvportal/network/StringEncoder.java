package com.bravano.vvportal.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class StringEncoder {

    private StringEncoder() {
    }

    /**
     * Base64 (no line breaks) of the string's UTF-8 bytes.
     */
    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
