package org.telnerio.fast.action;

import org.telnerio.box.event.BoxEvent;
import org.telnerio.fast.storage.Storage;

/**
 * One change of the storage. Every data action can be rebuilt from its {@link #saveData()}
 * through its String[] constructor, which is how the journal replays it. Committed actions are
 * also the events that box listeners receive.
 */
public interface WriteAction extends BoxEvent
{
    /** Checks that the action can be applied; throws if not. Changes nothing. */
    void preverify(Storage storage);

    void doAction(Storage storage);

    String[] saveData();

    /** The action that reverses this one; valid after {@link #doAction(Storage)}. */
    WriteAction getUndoAction();
}
