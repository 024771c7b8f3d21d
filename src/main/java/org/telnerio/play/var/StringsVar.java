/*
 * Holds a list of strings and either binds it as the query parameter at the given index or adds
 * each string, in list order, under the key MapHelper.tkey returns for the name on the given map;
 * an empty list adds nothing.
 */
package org.telnerio.play.var;

import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.MapHelper;
import org.telnerio.box.query.Query;

public class StringsVar implements TemplateVar {
    private List<String> strings;

    public StringsVar(List<String> strings) {
        this.strings = strings;
    }

    @Override
    public void set(Query query, int index) {
        query.setStrings(index, strings);
    }

    @Override
    public void setKey(BoxWorker worker, int map, String name) {
        int tkey = MapHelper.tkey(worker, map, name);
        BoxWriter writer = worker.write();
        for (String string : strings) {
            writer.addString(map, tkey, string);
        }
    }
}
