/*
 * Builds an ontology with a three-level class chain, one unrelated class, a text and an object
 * property, and two linked objects, then erases it through Eraser with a listener that records
 * each step. It checks the step count, the report text and that the ontology can no longer be
 * looked up.
 */
package org.fenvara.model.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.junit.Test;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.ProgressListener;

public class EraserTest {

    @Test
    public void erasesOntologyWithClassHierarchy() {
        FastSession session = new FastSession();
        try {
            Connection con = session.openConnection();
            Ontology ont = con.createOntology("http://erase.example/");
            OntClass top = ont.createOntClass("Top");
            OntClass mid = ont.createOntClass("Mid", top);
            OntClass leaf = ont.createOntClass("Leaf", mid);
            ont.createOntClass("Other");
            TProperty name = ont.createTProperty("name", top, "http://telnerio.org/#string", 0, null);
            OProperty link = ont.createOProperty("link", top, mid, null, null);
            OntObject a = ont.createOntObject("a", leaf);
            // b has two classes, Mid and Top.
            OntObject b = ont.createOntObject("b", mid, top);
            a.addTPropertyString(name, "A");
            // The link from a to b gives the eraser an object value between two objects of the
            // ontology.
            a.addOPropertyValue(link, b);

            final List<String> steps = new ArrayList<String>();
            String report = Eraser.eraseOntology(ont, new ProgressListener() {
                @Override public void nextStep(String text) {
                    steps.add(text);
                }
            });

            // The listener is called once per step, six in all.
            assertEquals(6, steps.size());
            assertTrue(report, report.endsWith("Онтология http://erase.example/ полностью удалена."));
            // Four classes are created: Top, Mid, Leaf and Other.
            assertTrue(report, report.contains("5/6. Удаление классов: удалены (4)"));
            try {
                // The test passes only if this lookup throws NotFoundException.
                con.getOntology("http://erase.example/");
                fail("the ontology is still there");
            } catch (NotFoundException e) {
                // erased
            }
            con.close();
        } finally {
            // Runs even when an assertion fails.
            session.close();
        }
    }
}
