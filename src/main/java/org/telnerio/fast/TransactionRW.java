/*
 * Read-write transaction that applies each write action to the engine's storage at once and keeps
 * it in a buffer until close. write waits for the engine's write gate and reshapes AddTValue
 * actions for binary and DMap text properties. It then preverifies the action, wrapping any
 * failure with a description of the action, and only then executes and buffers it. close either
 * undoes the buffer newest first or hands it to the engine. In both cases the engine frees the
 * transaction and the reference is cleared.
 */
package org.telnerio.fast;

import com.teacode.collection.ReverseIterable;
import com.teacode.exception.ExUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.exception.RangeException;
import org.telnerio.fast.action.AddTValue;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.Storage;

public class TransactionRW implements Transaction
{
    /**
     * When true, every executed action and every undo action is logged at info level together with
     * its description.
     */
    public static boolean DEBUG = false;

    private static final Logger logger = Logger.getLogger(TransactionRW.class.getName());

    private Engine engine;
    /**
     * Stays null until the first successful write, so a transaction that never wrote skips the
     * write-gate wait in close.
     */
    private List<WriteAction> currentBuffer;

    public TransactionRW(Engine engine) {
        this.engine = engine;
    }

    public final synchronized void write(WriteAction action) {
        engine.waitForWrite(this);

        Storage storage = engine.storage;
        if (action instanceof AddTValue) {
            AddTValue v = (AddTValue) action;
            Integer propId = storage.id(v.getPropertyName());
            String value = v.getValue();
            if (value == null) {
                throw new IllegalArgumentException("A TProperty value is not allowed to be NULL (" + v.getPropertyName() + ")");
            }

            int size = value.length();

            // Binary DMap values must look like Base64: the length must be a multiple of 4, and
            // only A-Z, a-z, 0-9, '+' and '/' are allowed, apart from up to two trailing '='. An
            // empty string passes.
            if (storage.isDeclaredDMapBinaryTProp(propId)) {
                if (size % 4 != 0) {
                    throw new IllegalArgumentException("Incorrect Base64 string (length must be multiple of 4)");
                }
                // Up to two trailing '=' are excluded from the symbol check. For "QQ==" (size 4),
                // s drops to 2 and only "QQ" is checked. An '=' anywhere else fails.
                int s = size;
                if (s > 0 && value.charAt(s - 1) == '=') {
                    s--;
                }
                if (s > 0 && value.charAt(s - 1) == '=') {
                    s--;
                }
                for (int t = 0; t < s; t++) {
                    char ch = value.charAt(t);
                    if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && (ch < '0' || ch > '9') && ch != '+' && ch != '/') {
                        throw new IllegalArgumentException("Incorrect Base64 string (symbol " + ch + " is not allowed)");
                    }
                }
            }

            // For DMap properties the stored text is a key, not the value. A short value (length
            // no more than maxDMapValueAsKey) is inlined behind dMapKeyPrefix. A longer one is
            // handed to dmap.addValue, whose returned key is used.
            if (storage.isDMapTProp(propId)) {
                String key;
                if (size <= storage.maxDMapValueAsKey) {
                    key = storage.dMapKeyPrefix + value;
                } else {
                    key = storage.dmap.addValue(value);
                }
                // The action is replaced, so preverify, doAction, the buffer and the later undo
                // all see the key form rather than the original text.
                action = new AddTValue(v.getObjectName(), v.getPropertyName(), key, v.getIndex());
            }
        }

        // Each known exception type is rethrown as the same type with the action description
        // added, so the caller learns which action failed. Storage is not touched until this
        // succeeds.
        try {
            action.preverify(storage);
        } catch (AlreadyExistsException e) {
            throw new AlreadyExistsException(e, getActionDescription(action));
        } catch (DeleteException e) {
            throw new DeleteException(e, getActionDescription(action));
        } catch (DomainException e) {
            throw new DomainException(e, getActionDescription(action));
        } catch (IllegalNameException e) {
            throw new IllegalNameException(e, getActionDescription(action));
        } catch (NotFoundException e) {
            throw new NotFoundException(e, getActionDescription(action));
        } catch (RangeException e) {
            throw new RangeException(e, getActionDescription(action));
        } catch (IllegalStateException e) {
            throw (IllegalStateException) ExUtil.copy(new IllegalStateException(e.getMessage() + "\n" + getActionDescription(action)), e);
        } catch (IllegalArgumentException e) {
            throw (IllegalArgumentException) ExUtil.copy(new IllegalArgumentException(e.getMessage() + "\n" + getActionDescription(action)), e);
        } catch (UnsupportedOperationException e) {
            throw (UnsupportedOperationException) ExUtil.copy(new UnsupportedOperationException(e.getMessage() + "\n" + getActionDescription(action)), e);
        } catch (Throwable e) {
            logger.warning("Unknown exception class: " + e.getClass().getName());
            throw (RuntimeException) ExUtil.copy(new RuntimeException(e.getMessage() + "\n" + getActionDescription(action)), e);
        }

        if (DEBUG) {
            logger.info("Do: " + getActionDescription(action));
        }
        // Only actions whose doAction returns normally reach the buffer, so rollback undoes
        // exactly these.
        action.doAction(storage);

        if (currentBuffer == null) {
            currentBuffer = new ArrayList<WriteAction>();
        }
        currentBuffer.add(action);
    }

    /**
     * Builds the simple class name followed by the saveData strings. For example, AddTValue("o",
     * "p", "x", -1) gives "Action: AddTValue o p x -1".
     */
    private static String getActionDescription(WriteAction a) {
        StringBuilder sb = new StringBuilder();
        sb.append("Action: ").append(a.getClass().getSimpleName());
        for (String s : a.saveData()) {
            sb.append(" ").append(s);
        }
        return sb.toString();
    }

    /**
     * Reads inside a read-write transaction go through the write gate, the same one its writes
     * use.
     */
    public final <R> R read(ReadAction<R> action) {
        engine.waitForWrite(this);
        return action.read(engine.storage);
    }

    /**
     * Returns true only when buffered actions were handed to the engine. A buffer, once created,
     * always holds at least one action, so this means committing at least one write. A rollback or
     * an empty transaction returns false.
     */
    public final synchronized boolean close(boolean rollback) {
        boolean ret = false;
        if (currentBuffer != null) {
            engine.waitForWrite(this);

            if (rollback) {
                logger.info("rolling back " + currentBuffer.size() + " actions");
                Storage storage = engine.storage;
                // Undo runs newest first, so each undo sees the state its action left behind. For
                // example, a value added to an object created earlier in the same transaction is
                // removed before the object is. Each undo is preverified against the current
                // storage before it runs.
                for (WriteAction a : new ReverseIterable<WriteAction>(currentBuffer)) {
                    WriteAction undo = a.getUndoAction();
                    if (DEBUG) {
                        logger.info("Undo: " + getActionDescription(undo));
                    }
                    undo.preverify(storage);
                    undo.doAction(storage);
                }
            } else {
                ret = !currentBuffer.isEmpty();
                engine.putTransactionActions(currentBuffer);
            }
        }
        engine.free(this);
        engine = null;
        return ret;
    }

    /**
     * An unclosed transaction that gets collected is rolled back, so its buffered changes are
     * undone.
     */
    protected synchronized void finalize() throws Throwable {
        super.finalize();
        close(true);
    }
}
