package org.fenvara.model.test.support;

import junit.framework.TestCase;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Session;

/**
 * Base of the model test cases: each test method runs on its own new in-memory session. The
 * session is made around setUp and tearDown, because subclasses override them without calling
 * super.
 */
public abstract class SessionTestCase extends TestCase {

    protected Session session;

    @Override
    public void runBare() throws Throwable {
        session = new FastSession();
        try {
            super.runBare();
        } finally {
            session.close();
            session = null;
        }
    }

}
