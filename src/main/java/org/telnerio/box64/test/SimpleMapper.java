/*
 * Keeps every name in memory and numbers names in order of first use. On a fresh mapper,
 * addObject("o", "x") gives "o" id 0 and "o#x" id 1, then links 1 to 0 in the base index.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.IOException;

public class SimpleMapper extends BaseMapper {
    private int counter = 0;

    private final IntObjectMap<String> idName = CCreator.newIntObjectMap(200);
    private final ObjectIntMap<String> nameId = CCreator.newObjectIntMap(200);

    public int name(String name) {
        Integer id = nameId.get(name);
        if (id != null)
            return id;
        int i = counter++;
        nameId.put(name, i);
        idName.put(i, name);
        return i;
    }

    public void addObject(String ont, String local) {
        int ontId = name(ont);
        int objId = name(ont + '#' + local);
        addObject(ontId, objId);
    }

    public void test() throws IOException {
        System.out.println(idName.size());
        super.test();
    }

    /**
     * Throws NullPointerException for a name never registered, because the null from get is
     * unboxed.
     */
    public int id(String fn) {
        return nameId.get(fn);
    }
}
