/*
 * Declares a named property with a settable domain class, cardinality bounds and deletion.
 */
package org.fenvara.model;

public interface Property extends NamedEntity {

    OntClass getDomain();

    Integer getMinCardinality();

    Integer getMaxCardinality();

    void setDomain(OntClass ontClass);

    void delete();

}
