/*
 * A named value bound as a query parameter or written under a map key.
 */
package org.telnerio.play.var;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.Query;

public interface TemplateVar {
    void set(Query query, int index);
    
    void setKey(BoxWorker worker, int map, String name);
}
