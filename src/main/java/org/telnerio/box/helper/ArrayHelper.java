/*
 * Turns arrays of stored value strings into typed arrays of the same length and order, parsing
 * each element on its own.
 */
package org.telnerio.box.helper;

import java.util.Date;

/**
 * Converts the string form of stored values into typed arrays.
 */
public class ArrayHelper {

    public static int[] stringsToInts(String[] values) {
        int[] ret = new int[values.length];
        for (int t = 0; t < values.length; t++) {
            // A non-numeric or out-of-range string throws NumberFormatException, e.g. "3000000000"
            // fails here but parses in stringsToLongs.
            ret[t] = Integer.parseInt(values[t]);
        }
        return ret;
    }

    public static long[] stringsToLongs(String[] values) {
        long[] ret = new long[values.length];
        for (int t = 0; t < values.length; t++) {
            ret[t] = Long.parseLong(values[t]);
        }
        return ret;
    }

    public static Date[] stringsToDateTimes(String[] values) {
        Date[] ret = new Date[values.length];
        for (int t = 0; t < values.length; t++) {
            // DateHelper.parse accepts plain epoch milliseconds too, so "0" gives the epoch start.
            ret[t] = DateHelper.parse(values[t]);
        }
        return ret;
    }

    public static boolean[] stringsToBooleans(String[] values) {
        boolean[] ret = new boolean[values.length];
        for (int t = 0; t < values.length; t++) {
            // Never throws: only "true", in any case, gives true; "1" or "yes" give false.
            ret[t] = Boolean.parseBoolean(values[t]);
        }
        return ret;
    }

}
