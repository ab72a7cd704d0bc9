/*
 * Wraps the JDK encoder with a fixed UTF-8 charset; spaces become plus signs.
 */
package com.tellalin.sdk.utils;

import java.net.URLEncoder;

/**
 * URL-encodes values (UTF-8).
 */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    public static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
