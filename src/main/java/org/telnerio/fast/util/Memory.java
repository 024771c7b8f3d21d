package org.telnerio.fast.util;

/**
 * Memory figures of the running JVM.
 */
public final class Memory {
    private Memory() {
    }

    /**
     * Bytes in use on the heap, read after a garbage collection request.
     */
    public static long getUsedMemory() {
        System.gc();
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }
}
