/*
 * Feeds XML to a processor in repeated passes, asking the generator for a fresh stream at the
 * start of each pass and passing the pass number, starting at 0. Passes continue until processXml
 * returns false, so a processor that never does keeps the loop running. Input is either a bare XML
 * file or a ZIP archive holding a telnerio.xml or ontobase/ontobase.xml entry.
 */
package org.telnerio.exchange.mvx;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XmlLoader {

    /**
     * Для распакованного файла.
     */
    public static void processUnpacked(InputStreamGenerator inGen,
                                       XmlProcessor processor) throws IOException {
        for (int step = 0; ; ++step) {
            InputStream in = inGen.in();
            try {
                if (!processor.processXml(step, in)) {
                    return;
                }
            } finally {
                // Closes each pass's stream even when the processor throws.
                in.close();
            }
        }
    }

    /**
     * Для запакованного файла (формат .MVX)
     */
    public static void processFromZIP(InputStreamGenerator inGen,
                                      XmlProcessor processor) throws IOException {
        for (int step = 0; ; ++step) {
            // Closing zin in the finally block also closes the generator's stream, including on an
            // early return.
            ZipInputStream zin = new ZipInputStream(inGen.in());
            try {
                boolean processedStep = false;
                for (;;) {
                    ZipEntry zipEntry = zin.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    String name = zipEntry.getName();
                    // The current and the old entry name go to the same step, so an archive
                    // holding both gets two processXml calls with one step number.
                    if (name.equals(N.TELNERIO_XML)) {
                        if (!processor.processXml(step, zin)) {
                            return;
                        }
                        processedStep = true;
                    } else if (name.equals(N.ONTO_XML_OLD)) {
                        if (!processor.processXml(step, zin)) {
                            return;
                        }
                        processedStep = true;
                    }
                }

                // A pass that found neither entry fails, rejecting archives without the expected
                // XML.
                if (!processedStep) {
                    throw new RuntimeException("The input file is not a MVX file");
                }
            } finally {
                zin.close();
            }
        }
    }


    public interface XmlProcessor {
        /** false - stop processing */
        boolean processXml(int step, InputStream in);
    }

    public interface InputStreamGenerator {
        InputStream in() throws IOException;
    }
}
