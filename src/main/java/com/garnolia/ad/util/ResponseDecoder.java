package com.garnolia.ad.util;

import java.nio.charset.StandardCharsets;

public class ResponseDecoder {
    /** The response body as UTF-8 text. */
    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
