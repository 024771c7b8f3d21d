// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.util;

import java.util.HashMap;

/**
 * Shares one instance among equal strings, to save memory.
 */
public class StringCompressor {
    private final HashMap<String, String> strings = new HashMap<String, String>();

    /**
     * The canonical instance equal to s (the first one seen); null stays null.
     */
    public String string(String s) {
        if (s == null)
            return null;
        String ret = strings.get(s);
        if (ret == null) {
            strings.put(s, s);
            ret = s;
        }
        return ret;
    }
}
