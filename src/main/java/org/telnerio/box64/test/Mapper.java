package org.telnerio.box64.test;

import java.io.IOException;

/**
 * A prototype table of objects per ontology, measured by test().
 */
public interface Mapper {
    void addObject(int ontId, int objId);

    void test() throws IOException;
}
