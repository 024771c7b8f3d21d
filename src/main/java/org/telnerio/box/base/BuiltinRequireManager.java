/*
 * Supplies one built-in ontology without downloading: for one fixed URI it has XMLHelper build it
 * in the worker and returns true, otherwise false.
 */
package org.telnerio.box.base;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;
import org.telnerio.box.helper.XMLHelper;

public class BuiltinRequireManager implements RequireManager {

    @Override
    public boolean loadRequired(BoxWorker worker, SubRequireLoader loader, String uri) {
        if ("http://xml.telnerio.org/".equals(uri)) {
            XMLHelper.create(worker);
            return true;
        } else {
            return false;
        }
    }
    
}
