package org.telnerio.box.helper;

import java.io.Writer;

import org.telnerio.box.BoxWorker;

/**
 * XML elements as box objects.
 */
public class XMLHelper {

    public static void create(BoxWorker worker) { throw new UnsupportedOperationException(); }
    public static boolean isElement(BoxWorker worker, int id) { throw new UnsupportedOperationException(); }
    public static void exportHTML(BoxWorker worker, Writer writer, int id) { throw new UnsupportedOperationException(); }

}
