/*
 * Writes an archive with one entry, telnerio.xml, whose content the caller's XMLCreater produces
 * through an XMLWriter on that entry. Any failure calls onError and is then rethrown as a
 * RuntimeException.
 */
package org.telnerio.exchange.mvx;

import com.teacode.exception.ExUtil;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.telnerio.exchange.mvx.xml.XMLWriter;

public class ZipSaver {

    public static void saveZip(OutputStream out, XMLCreater creater) {
        try {
            ZipOutputStream zout = new ZipOutputStream(out);
            try {
                ZipEntry zentry = new ZipEntry(N.TELNERIO_XML);
                zout.putNextEntry(zentry);

                XMLWriter writer = new XMLWriter(zout);
                try {
                    creater.createXML(writer);
                } finally {
                    // Flushed even on failure, so buffered writer output reaches the entry before
                    // the archive is closed.
                    writer.flush();
                }
            } finally {
                // Closing finishes the archive and, as with any ZipOutputStream, also closes out.
                zout.close();
            }
        } catch (Exception e) {
            // Runs before the rethrow, including when the failure came from creater itself.
            creater.onError();
            throw (RuntimeException) ExUtil.copy(new RuntimeException(e.getMessage()), e);
        }
    }

    public interface XMLCreater {
        void createXML(XMLWriter writer) throws Exception;
        void onError();
    }
}
