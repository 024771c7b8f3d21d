/*
 * Moves an ontology to a new URI. Every entity name whose ontology part equals the old URI is
 * renamed to the new URI plus '#' and its local part, and then the ontology itself is renamed.
 * Annotation keys starting with the old URI and '#' are rewritten the same way in every entity's
 * annotation map. preverify requires the old ontology to exist and the new one to be unused. Undo
 * runs the same move in reverse.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.event.SetURIEvent;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.fast.storage.Storage;

public class SetURI implements WriteAction, SetURIEvent {

    private final String uri;

    private final String newUri;

    public SetURI(String[] data) {
        this(data[0], data[1]);
    }

    public SetURI(String uri, String newUri) {
        this.uri = uri;
        this.newUri = newUri;
    }

    @Override
    public String getOldURI() {
        return this.uri;
    }

    @Override
    public String getNewURI() {
        return this.newUri;
    }

    @Override
    public void preverify(Storage storage) {
        storage.verifyExcistentOntology(this.uri);
        storage.verifyNewOntology(this.newUri);
    }

    @Override
    public void doAction(Storage storage) {
        // Renames are collected first and applied after forEachName finishes, so changeName does
        // not alter ids while it is being walked.
        final Map<String, String> rename = new HashMap<String, String>();
        storage.ids.forEachName(new ObjectProcessor<String>() {
            @Override
            public boolean process(String name) {
                SplittedName data = NameHelper.splitName(name);
                if (data != null && data.ontology().equals(uri)) {
                    // For example, an entity with local part Foo becomes newUri#Foo.
                    String newName = newUri + '#' + data.local();
                    rename.put(name, newName);
                }
                return true;
            }
        });
        for (Map.Entry<String, String> entry : rename.entrySet()) {
            storage.changeName(entry.getKey(), entry.getValue());
        }
        // The ontology entry is renamed after its members.
        storage.changeName(uri, newUri);
        // Move annotation keys of the old ontology to the new one
        IntObjectMap<Map<String, String>> annotations = storage.annotations;
        // One list is reused for every annotation map and cleared at the start of each.
        final List<String> names = new ArrayList<String>();
        final String uriHash = this.uri + '#';
        annotations.forEachEntry(new IntObjectProcessor<Map<String, String>>() {
            @Override
            public boolean process(int id, Map<String, String> map) {
                names.clear();
                // Matching keys are gathered before any is moved, because removing and adding keys
                // while iterating keySet would disturb the iteration.
                for (String s : map.keySet()) {
                    if (s.startsWith(uriHash)) {
                        names.add(s);
                    }
                }
                for (String name : names) {
                    // Puts the value under the new key. If that key already exists, its value is
                    // overwritten.
                    String newName = newUri + '#' + NameHelper.splitName(name).local();
                    String value = map.get(name);
                    map.remove(name);
                    map.put(newName, value);
                }
                return true;
            }
        });
    }

    @Override
    public String[] saveData() {
        return new String[]{this.uri, this.newUri};
    }

    @Override
    public WriteAction getUndoAction() {
        return new SetURI(this.newUri, this.uri);
    }

}
