/*
 * Defines class A and class B extending A in a new ontology. It then runs a query that applies
 * v:subclasses() to a single entity parameter bound to A. It prints whether the result is an
 * entity, the entity id, its name and the result as a string, then commits.
 */
package org.telnerio.test;

import java.util.Collections;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.storage.StorageBox;

public class EntityQueryTest {
    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            QContext ctx = new QContext();
            BoxWorker worker = box.work();
            try {
                worker.qValues(ctx, "ontology . \"http://a/\";class A;class B extends A;");
                // The ? is parameter 0, bound below to a one-element list holding A's id.
                Query query = ctx.createQuery("?/v:subclasses()");
                query.setEntities(0, Collections.singletonList(worker.resolve("http://a/#A")));
                Values values = worker.qValues(ctx, query);
                System.out.println(values.isEntity());
                Integer entity = values.entity();
                System.out.println(entity);
                System.out.println(worker.name(entity));
                System.out.println(values.string());
                worker.commit();
            } finally {
                worker.close();
            }
        } finally {
            box.close();
        }
    }
}
