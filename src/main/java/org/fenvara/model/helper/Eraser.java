/*
 * Deletes a whole ontology in six fixed stages, announcing each stage to a progress listener and
 * building a text report with a count per stage. Object values are cleared first, then objects,
 * string and object properties, classes, and finally the ontology itself. Any exception stops the
 * run; its text is appended to the report, which is returned instead of the exception being
 * thrown.
 */
package org.fenvara.model.helper;

import java.util.Collection;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.telnerio.box.helper.ProgressListener;

public class Eraser {
    public static String eraseOntology(final Ontology ont, ProgressListener listener) {
        // A null listener is replaced by one that ignores every step, so each stage below can call
        // nextStep without a null check.
        if (listener == null) listener = new ProgressListener() {
            @Override public void nextStep(String text) {}
        };
        StringBuilder report = new StringBuilder(100);
        try {
            String ontURI = ont.getURI();
            String s;
            int t;

            // 1
            listener.nextStep(s = "1/6. Удаление значений объектов");
            report.append(s).append(": ");
            t = 0;
            // Values are cleared on all objects in a pass of their own, so the deletion pass in
            // stage 2 works on objects that no longer hold values.
            for (OntObject object : ont.getAllOntObjects()) {
                object.removeAllValues();
                t++;
            }
            report.append("удалены (").append(t).append(')');

            // 2
            listener.nextStep(s = "2/6. Удаление объектов");
            report.append('\n').append(s).append(": ");
            t = 0;
            for (OntObject object : ont.getAllOntObjects()) {
                object.delete();
                t++;
            }
            report.append("удалены (").append(t).append(')');

            // 3
            listener.nextStep(s = "3/6. Удаление т-свойств");
            report.append('\n').append(s).append(": ");
            t = 0;
            for (TProperty tprop : ont.getAllTProperties()) {
                tprop.delete();
                t++;
            }
            report.append("удалены (").append(t).append(')');

            // 4
            listener.nextStep(s = "4/6. Удаление о-свойств");
            report.append('\n').append(s).append(": ");
            t = 0;
            for (OProperty oprop : ont.getAllOProperties()) {
                oprop.delete();
                t++;
            }
            report.append("удалены (").append(t).append(')');

            // 5
            listener.nextStep(s = "5/6. Удаление классов");
            report.append('\n').append(s).append(": ");
            t = 0;
            // Classes are removed leaves first: each pass deletes only classes with no subclasses
            // and then re-reads the list. prev holds the size seen at the start of the previous
            // pass; if a pass leaves the size unchanged, the loop stops instead of repeating
            // forever. Example: for a chain A above B above C, where deleting a class clears it
            // from its parent's subclasses, the sizes are 3, 2, 1 and then empty.
            int prev = -1;
            while (true) {
                Collection<OntClass> cls = ont.getOntClasses();
                if (cls.isEmpty() || prev == cls.size()) break;
                prev = cls.size();
                for (OntClass ontClass : cls) {
                    if (ontClass.getSubClasses().isEmpty()) {
                        ontClass.delete();
                        t++;
                    }
                }
            }
            report.append("удалены (").append(t).append(')');

            // 6
            listener.nextStep(s = "6/6. Удаление онтологии");
            report.append('\n').append(s).append(": ");
            ont.delete();
            report.append("удалена (1)");
            report.append('\n').append(String.format("Онтология %s полностью удалена.", ontURI));
        } catch (Exception e) {
            e.printStackTrace();
            report.append(e).append("\nУдаление прервано.");
        }
        return report.toString();
    }
}
