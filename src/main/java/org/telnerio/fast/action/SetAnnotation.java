/*
 * Sets or removes one annotation on a named entity. When the annotation is the maxcard one, it
 * also records the parsed number as the entity's maximum cardinality. preverify rejects unknown
 * entities and, for maxcard, refuses a limit that existing values already exceed. doAction stores
 * the value and remembers the previous one, which getUndoAction uses to put it back. A null value
 * means removal, both in the annotation map and in propMaxCard.
 */
package org.telnerio.fast.action;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.Entity;
import org.telnerio.box.event.SetAnnotationEvent;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.AnnoNameVerifier;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class SetAnnotation implements WriteAction, SetAnnotationEvent {

    private final String name;

    private final String annoName;

    private final String annoValue;

    /**
     * Filled by doAction. It is null when the annotation was absent, so the undo action then
     * removes the annotation.
     */
    private String oldAnnoValue;

    public SetAnnotation(String[] data) {
        // A record with only two fields gets an empty string as its value, not null, so it sets
        // the annotation rather than removing it.
        this(data[0], data[1], data.length > 2 ? data[2] : "");
    }

    public SetAnnotation(String name, String annoName, String annoValue) {
        this.name = name;
        // The stored name is the one AnnoNameVerifier returns, not necessarily the one passed in,
        // and saveData writes that returned name.
        this.annoName = AnnoNameVerifier.getNewName(annoName);
        this.annoValue = annoValue;
    }

    @Override
    public final void preverify(Storage storage) {
        Integer id = storage.id(this.name);
        if (id == null) {
            throw new NotFoundException("entity", this.name);
        }
        if (annoName == null) {
            throw new IllegalArgumentException("annotation name is null");
        }
        Storage.verifyAnnoName(annoName);
        // Only a non-null maxcard value needs further checks. Any other annotation, and any
        // removal of maxcard, is accepted at this point.
        if (!annoName.equals("http://telnerio.org/#maxcard") || this.annoValue == null) {
            return;
        }
        // A non-numeric value throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        int card = Integer.parseInt(annoValue);
        Entity type = storage.getType(id);
        if (type == Entity.TPROPERTY) {
            if (storage.useCard) {
                BMapInt tints = storage.getValueMap(id);
                if (tints != null) {
                    // Walks every subject that has values for this property. With card 2, a
                    // subject holding 3 values makes the limit impossible and throws.
                    for (int i : tints.keys()) {
                        int size = tints.getDirectSize(i);
                        if (size > card) {
                            throw new IllegalArgumentException("Property " + this.name + " has more than " + card + " integer values (" + size + ")");
                        }
                    }
                }
            }
        } else if (type == Entity.OPROPERTY) {
            if (storage.useCard) {
                BMapIntIntLazy ovals = storage.ovalues.get(id);
                if (ovals != null) {
                    for (int i : ovals.keys()) {
                        int size = ovals.getDirect(i).size();
                        if (size > card) {
                            throw new IllegalArgumentException("Property " + this.name + " has more than " + card + " object values (" + size + ")");
                        }
                    }
                }
            }
        } else {
            // maxcard is refused for any entity that is neither kind of property, even when
            // useCard is off.
            throw new IllegalArgumentException("Cardinality can be set only for properties (" + type + ")");
        }
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        // The per-entity annotation map is created on first use.
        Map<String, String> anno = storage.annotations.get(id);
        if (anno == null) {
            anno = new HashMap<String, String>();
            storage.annotations.put(id, anno);
        }
        oldAnnoValue = anno.get(annoName);
        if (annoValue == null) {
            anno.remove(annoName);
        } else {
            anno.put(annoName, annoValue);
        }
        // Keeps propMaxCard in step with the annotation, so undoing a maxcard change also restores
        // or clears the limit.
        if (annoName.equals("http://telnerio.org/#maxcard")) {
            if (annoValue != null) {
                storage.propMaxCard.put(id, Integer.parseInt(annoValue));
            } else {
                storage.propMaxCard.removeKey(id);
            }
        }
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, annoName, annoValue};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new SetAnnotation(name, annoName, oldAnnoValue);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getAnnoName() {
        return annoName;
    }

    @Override
    public final String getAnnoValue() {
        return annoValue;
    }

    @Override
    public final String getOldAnnoValue() {
        return this.oldAnnoValue;
    }

}
