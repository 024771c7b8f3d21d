/*
 * Declares what an ontology class offers: reaching its super- and subclasses, its objects and both
 * property kinds, directly or in full, plus testing subclass relation, adding a subclass and
 * deleting itself.
 */
package org.fenvara.model;

import java.util.Collection;

public interface OntClass extends NamedEntity {

    Collection<OntClass> getSuperClasses();

    Collection<OntClass> getAllSuperClasses();

    Collection<OntClass> getSubClasses();

    Collection<OntObject> getOntObjects();

    Collection<OntObject> getAllOntObjects();

    Collection<TProperty> getTProperties();

    Collection<TProperty> getAllTProperties();

    Collection<OProperty> getOProperties();

    Collection<OProperty> getAllOProperties();

    boolean isSubclassOf(OntClass superClass);

    void addSubClass(OntClass subClass);

    void delete();

}
