/*
 * Session over a Box. openConnection and openTransaction wrap the worker from box.workAutocommit()
 * or box.work() in a new BoxConnection, and the listener adapter is built on the first request and
 * then reused.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.Connection;
import org.fenvara.model.Session;
import org.fenvara.model.event.ListenerManager;
import org.telnerio.box.Box;

public class BoxSession implements Session
{
    protected final Box box;
    protected BoxListenerAdapter adapter = null;

    public BoxSession(Box box)
    {
        this.box = box;
    }

    public Connection openConnection()
    {
        return new BoxConnection(box.workAutocommit());
    }

    public Connection openTransaction()
    {
        return new BoxConnection(box.work());
    }

    public ListenerManager getListenerManager()
    {
        if(adapter==null) adapter = new BoxListenerAdapter(box.getListenerManager());
        return adapter;
    }

    /**
     * The adapter is closed only if it was ever created, and always before the box.
     */
    public void close()
    {
        if(adapter!=null)
        {
            adapter.close();
        }
        box.close();
    }

    public Box getBox()
    {
        return box;
    }
}
