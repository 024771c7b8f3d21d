// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance test against classes named by string; names that cannot be loaded are ignored.
 */
public class Instance {
    private final List<Class<?>> classes = new ArrayList<Class<?>>();

    public Instance(String[] classNames) {
        for (String name : classNames) {
            try {
                classes.add(Class.forName(name, false, Instance.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                // not on the class path: nothing can be an instance of it
            } catch (LinkageError e) {
                // present but unusable: treated as absent
            }
        }
    }

    public boolean isInstance(Object o) {
        for (Class<?> c : classes)
            if (c.isInstance(o))
                return true;
        return false;
    }
}
