package org.fenvara.model;

import java.util.Collection;
import java.util.List;

/**
 * A property whose values are texts; its range is a type.
 */
public interface TProperty extends Property {

    Type getRange();

    /** Null clears the range. */
    void setRange(Type range);

    /** Every distinct value of this property over all objects. */
    List<String> getAllValues();

    /** The objects holding the value, each once. */
    Collection<OntObject> getOwners(String value);

}
