// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.util;

import java.io.IOException;

/**
 * Base64 (RFC 4648, standard alphabet) over java.util.Base64.
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * Decodes the text; white space is ignored. Malformed text raises IOException.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data: " + e.getMessage(), e);
        }
    }

    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
