/*
 * An ObjectId that also stores the full name the worker returns for its id, read once when the
 * object is built.
 */
package org.telnerio.libretto.adapter;

import org.telnerio.box.BoxWorker;

public class DebugObjectId extends ObjectId
{
   private final String fullName;

    public DebugObjectId(BoxWorker worker, int id) {
        super(id);
        fullName=worker.name(id);
    }

    public String getFullName() {
        return fullName;
    }
    
}
