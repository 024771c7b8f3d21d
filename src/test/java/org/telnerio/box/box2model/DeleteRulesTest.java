package org.telnerio.box.box2model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.box.exception.NotFoundException;

/**
 * Deleting an object or class through the model takes its class memberships, values and
 * superclass links with it.
 */
public class DeleteRulesTest {

    private FastSession session;
    private Connection con;
    private Ontology ont;

    @Before
    public void setUp() {
        session = new FastSession();
        con = session.openConnection();
        ont = con.createOntology("http://delete.example/");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void objectWithClassesAndValuesIsDeleted() {
        OntClass c1 = ont.createOntClass("C1");
        OntClass c2 = ont.createOntClass("C2");
        TProperty tprop = ont.createTProperty("t", c1, "http://telnerio.org/#string", 0, null);
        OntObject obj = ont.createOntObject("o", c1, c2);
        obj.addTPropertyString(tprop, "v");

        obj.delete();

        try {
            ont.getOntObject("o");
            fail("the object is still there");
        } catch (NotFoundException e) {
            // deleted
        }
        assertTrue(c1.getOntObjects().isEmpty());
        assertEquals(0, tprop.getAllValues().size());
        tprop.delete();
        c1.delete();
        c2.delete();
    }

    @Test
    public void classWithSubclassIsRefusedAndSubclassIsDeleted() {
        OntClass top = ont.createOntClass("Top");
        OntClass mid = ont.createOntClass("Mid", top);
        ont.createOntClass("Sub", mid);
        try {
            mid.delete();
            fail("a class with a subclass was deleted");
        } catch (DeleteException e) {
            // refused, and its superclass link is kept
        }
        assertEquals(1, mid.getSubClasses().size());
        assertEquals(1, mid.getSuperClasses().size());

        ont.getOntClass("Sub").delete();
        mid.delete();

        assertTrue(top.getSubClasses().isEmpty());
        top.delete();
        assertTrue(ont.getOntClasses().isEmpty());
    }
}
