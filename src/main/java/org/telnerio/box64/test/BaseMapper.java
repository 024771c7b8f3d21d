/*
 * Keeps a two-way index between objects and ontologies as int ids: objOnt gives each object's
 * ontology, and ontObj lists each ontology's objects. Subclasses turn names into ids and feed
 * addObject.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;

import java.io.IOException;

abstract public class BaseMapper implements Mapper{
    private final IntIntMap objOnt = CCreator.newIntIntMap(200);
    private final IntObjectMap<IntList> ontObj = CCreator.newIntObjectMap(200);

    /**
     * Adding the same object twice appends it twice to the list, while objOnt keeps only the last
     * ontology.
     */
    public void addObject(int ontId, int objId) {
        objOnt.put(objId, ontId);
        IntList list = ontObj.get(ontId);
        if (list == null) {
            list = CCreator.newIntList(200);
            ontObj.put(ontId, list);
        }
        list.add(objId);
    }

    public void test() throws IOException {
        System.out.println("object -> ontology: " + objOnt.keys().length);
        System.out.println("ontology -> objects: " + ontObj.size());
    }
}
