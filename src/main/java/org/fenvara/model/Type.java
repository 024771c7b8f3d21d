/*
 * Declares a named entity whose one added operation is deleting itself.
 */
package org.fenvara.model;

public interface Type extends NamedEntity {

    void delete();

}
