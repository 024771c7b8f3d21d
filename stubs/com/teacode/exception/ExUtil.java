// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.exception;

/**
 * Exception helpers.
 */
public final class ExUtil {
    private ExUtil() {
    }

    /**
     * Gives target the stack trace of source and, if target has no cause yet, the cause of source.
     * Returns target.
     */
    public static <T extends Throwable> T copy(T target, Throwable source) {
        target.setStackTrace(source.getStackTrace());
        Throwable cause = source.getCause();
        if (cause != null && target.getCause() == null) {
            try {
                target.initCause(cause);
            } catch (IllegalStateException e) {
                // the target's cause was fixed by its constructor; keep it
            }
        }
        return target;
    }
}
