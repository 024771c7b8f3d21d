/*
 * Holds a list of object ids and either binds it as the query parameter at the given index or adds
 * each id, in list order, under the key MapHelper.okey returns for the name on the given map; an
 * empty list adds nothing.
 */
package org.telnerio.play.var;

import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.MapHelper;
import org.telnerio.box.query.Query;

public class ObjectsVar implements TemplateVar {
    private List<Integer> ids;

    public ObjectsVar(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public void set(Query query, int index) {
        query.setObjects(index, ids);
    }

    @Override
    public void setKey(BoxWorker worker, int map, String name) {
        int okey = MapHelper.okey(worker, map, name);
        BoxWriter writer = worker.write();
        for (Integer object : ids) {
            writer.addObject(map, okey, object);
        }
    }
}
