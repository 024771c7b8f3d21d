package org.telnerio.fast.storage;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.action.WriteAction;

/**
 * Appends write actions to the journal file. A record is the action's class name, the number of
 * saved strings and the strings, each string as its UTF-8 length (-1 for null) and bytes.
 * {@link BinaryLogLoader} reads them back.
 */
public class BinaryLogSaver
{
    private static final Logger logger = Logger.getLogger(BinaryLogSaver.class.getName());

    private final DataOutputStream out;

    public BinaryLogSaver(File file) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAction(WriteAction action) throws IOException {
        String[] data = action.saveData();
        putString(action.getClass().getName());
        out.writeInt(data.length);
        for (String s : data) {
            putString(s);
        }
    }

    private void putString(String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
        } else {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot close the journal", e);
        }
    }
}
