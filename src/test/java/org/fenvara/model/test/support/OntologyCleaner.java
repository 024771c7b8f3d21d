package org.fenvara.model.test.support;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.NamedEntity;
import org.fenvara.model.OntObject;

/**
 * Deletes the entities a test registered, newest first, so objects go before the properties and
 * classes they use. Objects lose their values before they are deleted.
 */
public class OntologyCleaner {

    private final List<NamedEntity> entities = new ArrayList<NamedEntity>();

    public void addEntity(NamedEntity entity) {
        entities.add(entity);
    }

    public void cleanup() {
        for (int t = entities.size() - 1; t >= 0; t--) {
            NamedEntity entity = entities.get(t);
            if (entity instanceof OntObject) {
                ((OntObject) entity).removeAllValues();
            }
            entity.delete();
        }
        entities.clear();
    }

}
