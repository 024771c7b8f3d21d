package org.telnerio.box.helper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text form of date-time values: ISO-8601 in UTC, e.g. 2012-03-04T05:06:07.089Z.
 */
public class DateHelper {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    public static String format(Date date) {
        return format(FORMAT).format(date);
    }

    /**
     * Accepts the ISO-8601 form (with or without milliseconds, any zone offset) and plain epoch
     * milliseconds, which is how stored dates read back from the long maps. Bad text throws
     * IllegalArgumentException.
     */
    public static Date parse(String text) {
        if (text.matches("-?[0-9]+")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : new String[]{FORMAT, FORMAT_NO_MILLIS}) {
            ParsePosition pos = new ParsePosition(0);
            Date d = format(pattern).parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) {
                return d;
            }
        }
        throw new IllegalArgumentException("Bad date-time value: " + text);
    }

}
