/*
 * Reads journal records, each made of a class name, a count and that many strings. Each record is
 * rebuilt into an action through its String[] constructor, and actions are held in a list until a
 * Check applies them to the storage in the order they were read.
 */
package org.telnerio.fast.storage;

import com.teacode.file.buffer.ReadBuffer;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.fast.action.Check;
import org.telnerio.fast.action.WriteAction;

/**
 * Replays a journal written by {@link BinaryLogSaver}. Actions are applied a transaction at a
 * time, when its closing {@link Check} is read; a last transaction without its Check (the process
 * ended while writing it) is dropped.
 */
public class BinaryLogLoader
{
    private static final Logger logger = Logger.getLogger(BinaryLogLoader.class.getName());

    private final FileInputStream file;
    private final ReadBuffer in;

    public BinaryLogLoader(File file) throws FileNotFoundException {
        // The stream is kept so that it can be closed in the finally block, while reads go through
        // a ReadBuffer on its channel.
        this.file = new FileInputStream(file);
        in = new ReadBuffer(this.file.getChannel());
    }

    /**
     * Returns the number of actions applied.
     */
    public int loadActions(Storage storage) throws IOException {
        // Counts only the actions that were applied, never the Check records.
        int count = 0;
        List<WriteAction> transaction = new ArrayList<WriteAction>();
        try {
            while (true) {
                String className;
                try {
                    // End of file at the start of a record is a clean end. Running out later,
                    // inside a record, reaches the outer catch instead.
                    className = in.getString();
                } catch (EOFException end) {
                    break;
                }
                String[] data = new String[in.getInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.getString();
                }
                WriteAction action = newAction(className, data);
                // Applies the held actions in read order and then starts a new transaction.
                if (action instanceof Check) {
                    for (WriteAction a : transaction) {
                        a.doAction(storage);
                    }
                    count += transaction.size();
                    transaction.clear();
                } else {
                    transaction.add(action);
                }
            }
        } catch (EOFException cut) {
            logger.warning("The journal ends inside a record");
        } finally {
            // Runs on every exit, including an IOException thrown by newAction.
            file.close();
        }
        if (!transaction.isEmpty()) {
            logger.warning("Dropped " + transaction.size() + " actions of an unfinished transaction");
        }
        return count;
    }

    private static WriteAction newAction(String className, String[] data) throws IOException {
        try {
            // Loads the class without initializing it, through the loader of WriteAction.
            Class<?> c = Class.forName(className, false, WriteAction.class.getClassLoader());
            if (!WriteAction.class.isAssignableFrom(c)) {
                throw new IOException("Not an action: " + className);
            }
            // The cast to Object passes the array as the one argument of the constructor rather
            // than spreading it as varargs.
            return (WriteAction) c.getConstructor(String[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot rebuild " + className, e);
        }
    }
}
