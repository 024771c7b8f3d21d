package org.fenvara.model;

import java.util.Collection;

/**
 * A named set of types, classes, properties and objects. The getters take local names and throw
 * org.telnerio.box.exception.NotFoundException when the entity does not exist.
 */
public interface Ontology {

    String getURI();

    void setURI(String uri);

    void delete();

    Type getType(String name);

    OntClass getOntClass(String name);

    Collection<OntClass> getOntClasses();

    OProperty getOProperty(String name);

    Collection<OProperty> getAllOProperties();

    TProperty getTProperty(String name);

    Collection<TProperty> getAllTProperties();

    OntObject getOntObject(String name);

    Collection<OntObject> getAllOntObjects();

    OntClass createOntClass(String name, OntClass... parentClasses);

    /** The parameters are the classes of the new object. */
    OntObject createOntObject(String name, Object... initParams);

    /** Creates an object with a generated name. */
    OntObject createOntObject(Object... initParams);

    OProperty createOProperty(String name, OntClass domain, OntClass range, Integer minCard,
                              Integer maxCard);

    TProperty createTProperty(String name, OntClass domain, Type range, Integer minCard,
                              Integer maxCard);

    TProperty createTProperty(String name, OntClass domain, String rangeTypeURI, int minCard,
                              int maxCard);

    TProperty createTProperty(String name, OntClass domain, String rangeTypeURI, int minCard,
                              Integer maxCard);

}
