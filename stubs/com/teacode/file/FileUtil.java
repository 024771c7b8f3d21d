// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The whole file as text in the given encoding.
     */
    public static String readFullText(File file, String encoding) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), encoding);
    }
}
