package org.fenvara.fast.adapter;

import java.io.File;

import org.telnerio.box.box2model.BoxSession;
import org.telnerio.fast.box.FastBox;
import org.telnerio.storage.StorageBox;

/**
 * A model session over a fast box: in memory, or kept in a directory.
 */
public class FastSession extends BoxSession
{
    /** A session over a new in-memory box. */
    public FastSession()
    {
        super(new StorageBox());
    }

    /** A session over the fast box stored in dir. */
    public FastSession(File dir)
    {
        super(new FastBox(dir));
    }
}
