/*
 * Declares what a model object supports: membership in classes, reading and writing values of
 * object-valued and string-valued properties, finding the owners that point to it through a
 * property, and deletion. Values are returned as ordered lists, and indexed add and remove
 * variants sit beside the single-value getters.
 */
package org.fenvara.model;

import java.util.Collection;
import java.util.List;

public interface OntObject extends NamedEntity {

    Collection<OntClass> getOntClasses();
    Collection<OntClass> getAllOntClasses();

    boolean isInstanceOf(OntClass ontClass);

    Collection<TProperty> getAllTProperties();
    Collection<OProperty> getAllOProperties();
    Collection<TProperty> getTProperties(final String property);
    Collection<OProperty> getOProperties(final String property);

    void addOntClass(OntClass cls);

    OntObject getOPropertyValue(OProperty property);
    List<OntObject> getOPropertyValues(OProperty property);

    Collection<OntObject> getOwners(OProperty property);

    String getTPropertyString(TProperty property);
    List<String> getTPropertyStrings(TProperty property);

    void addOPropertyValue(OProperty property, OntObject value);
    void addOPropertyValue(OProperty property, int index, OntObject value);
    void removeOPropertyValue(OProperty property, int index);


    void addTPropertyString(TProperty property, String value);
    void addTPropertyString(TProperty property, int index, String value);
    void removeTPropertyValue(TProperty property, int index);

    void delete();
    /**
     * Eraser calls this on every object of an ontology in a full pass before it deletes any
     * object.
     */
    void removeAllValues();
    void removeTValues(TProperty property);
    void removeOValues(OProperty property);

}
