package org.telnerio.play;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to open ontology for reading.
 * It is opened for writing by default.
 *
 * @see org.telnerio.play.LibrettoController#worker()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ReadOnly {
}
