package org.telnerio.exchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.telnerio.box.BoxWorker;

/**
 * Test support: a box as the sorted lines of its MVX export, each line prefixed with the tags
 * that enclose it, so two boxes with the same content compare equal whatever the entity order.
 */
public class MVXDump {

    public static List<String> dump(BoxWorker worker) throws IOException {
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(MVX.exportBuffer(worker)));
        zin.getNextEntry();
        String xml = new String(readAll(zin), "UTF-8");
        List<String> ret = new ArrayList<String>();
        List<String> open = new ArrayList<String>();
        for (String line : xml.split("\n")) {
            String l = line.trim();
            if (l.startsWith("</")) {
                open.remove(open.size() - 1);
            } else {
                ret.add(open + l);
                if (!l.endsWith("/>") && !l.startsWith("<?")) {
                    open.add(l);
                }
            }
        }
        Collections.sort(ret);
        return ret;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
