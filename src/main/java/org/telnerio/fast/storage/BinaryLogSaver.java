package org.telnerio.fast.storage;

import com.teacode.file.buffer.WriteBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.action.WriteAction;

/**
 * Appends write actions to the journal file. A record is the action's class name, the number of
 * saved strings and the strings, written by WriteBuffer.
 * {@link BinaryLogLoader} reads them back.
 */
public class BinaryLogSaver
{
    private static final Logger logger = Logger.getLogger(BinaryLogSaver.class.getName());

    private final FileOutputStream file;
    private final WriteBuffer out;

    public BinaryLogSaver(File file) {
        try {
            this.file = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
        out = new WriteBuffer(this.file.getChannel());
    }

    public void saveAction(WriteAction action) throws IOException {
        String[] data = action.saveData();
        out.putString(action.getClass().getName());
        out.putInt(data.length);
        for (String s : data) {
            out.putString(s);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() {
        try {
            out.flush();
            file.close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot close the journal", e);
        }
    }
}
