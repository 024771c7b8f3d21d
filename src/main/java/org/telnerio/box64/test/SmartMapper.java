/*
 * Each ontology name is swapped for a one-character prefix given out in order of first use. An
 * object is then stored as prefix plus local name instead of the full ontology#local string. The
 * ontology itself is registered under the one-character prefix string, and prefixOnt keeps the way
 * back from prefix to ontology name.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.CharObjectMap;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectCharMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.IOException;

public class SmartMapper extends BaseMapper {
    private char prefixCounter = 0;
    private int counter = 0;

    private final CharObjectMap<String> prefixOnt = CCreator.newCharObjectMap(200);
    private final ObjectCharMap<String> ontPrefix = CCreator.newObjectCharMap(200);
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
        Character prefix = ontPrefix.get(ont);
        if (prefix == null) {
            prefix = prefixCounter++;
            ontPrefix.put(ont, prefix);
            prefixOnt.put(prefix, ont);
        }
        int ontId = name(String.valueOf(prefix));
        int objId = name(prefix + local);
        addObject(ontId, objId);
    }

    public void test() throws IOException {
        System.out.println(idName.size());
        super.test();
    }

    public int id(String fn) {
        // the ontology part before '#' is replaced by its one-char prefix
        int t = 0;
        int len = fn.length();
        StringBuilder sb = new StringBuilder(len);
        while (t < len) {
            char ch = fn.charAt(t++);
            if (ch == '#') {
                char prefix = ontPrefix.get(sb.toString());
                sb.setLength(0);
                sb.append(prefix);
                while (t < len) {
                    sb.append(fn.charAt(t++));
                }
                return nameId.get(sb.toString());
            }
            sb.append(ch);
        }
        // With no '#', the whole string is taken as an ontology name, and the id of its prefix
        // string is returned.
        return nameId.get(String.valueOf(ontPrefix.get(fn)));
    }
}
