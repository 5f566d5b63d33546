package com.security.supervpn.util;

/**
 * Small string helpers.
 */
public class StringUtils {
    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
