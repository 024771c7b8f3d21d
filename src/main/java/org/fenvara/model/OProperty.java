package org.fenvara.model;

/**
 * A property whose values are objects; its range is a class.
 */
public interface OProperty extends Property {

    OntClass getRange();

    void setRange(OntClass range);

}
