/*
 * Collects named template variables, each a list of strings or object ids, and writes them onto a
 * new lightweight stored object. Variables come from the varargs constructor, which names each
 * argument after the caller's local variables holding it, or from the chained put methods. A later
 * put under the same name replaces the earlier one. createC copies every variable onto one fresh
 * object and returns its id.
 */
package org.telnerio.play.var;

import com.teacode.collection.IntArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;

import play.classloading.enhancers.LocalvariablesNamesEnhancer;

public class LTTData {
    /**
     * Keyed by variable name; a HashMap, so createC writes the keys in no fixed order.
     */
    private final Map<String,TemplateVar> data = new HashMap<String,TemplateVar>();

    public LTTData(Object...args) {
        for (Object arg_ : args) {
            // An argument held by two local variables is stored under both names; one held by none
            // adds nothing.
            for (String s : LocalvariablesNamesEnhancer.LocalVariablesNamesTracer.getAllLocalVariableNames(arg_)) {
                if (arg_ instanceof String) {
                    putString(s,(String)arg_);
                } else if (arg_ instanceof Integer) {
                    putObject(s,(Integer)arg_);
                } else if (arg_ instanceof List) {
                    List col = (List)arg_;
                    if (col.isEmpty()) {
                        // An empty list is stored as an empty id list, so createC writes no values
                        // for it.
                        putObjects(s,Collections.<Integer>emptyList());
                        continue;
                    }
                    // Only the first element decides the list's type: [3, 7] becomes object ids
                    // and ["a"] becomes strings.
                    Object o = col.get(0);
                    if (o instanceof Integer) {
                        putObjects(s,col);
                    } else if (o instanceof String) {
                        putStrings(s,col);
                    } else throw new IllegalArgumentException("Unsupported list element type ["+o.getClass()+"] for "+s);
                } else throw new IllegalArgumentException("Unsupported data type ["+arg_.getClass()+"] for "+s);
            }
        }
    }
    
    public LTTData putString(String name, String string) {
        data.put(name, new StringsVar(Collections.singletonList(string)));
        return this;
    }

    public LTTData putStrings(String name, List<String> strings) {
        data.put(name, new StringsVar(strings));
        return this;
    }

    public LTTData putObject(String name, int id) {
        putObjects(name, Collections.singletonList(id));
        return this;
    }
    public LTTData putObjects(String name, int[] ids) {
        putObjects(name, new IntArrayList(ids));
        return this;
    }
    public LTTData putObjects(String name, List<Integer> ids) {
        data.put(name, new ObjectsVar(ids));
        return this;
    }
    
    public int createC(BoxWorker worker) {
        BoxWriter writer = worker.write();
        int c = writer.newLWObject();
        for (Map.Entry<String,TemplateVar> entry : data.entrySet()) {
            String name = entry.getKey();
            TemplateVar var = entry.getValue();
            var.setKey(worker, c, name);
        }
        // Uses the same URI as both annotation key and value, added only after all variables are
        // written.
        writer.annotate(c, "http://telnerio.org/#Lock", "http://telnerio.org/#Lock");
        return c;
    }
}
