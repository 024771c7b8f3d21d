package org.telnerio.libretto.function;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.libretto.Interp;

/**
 * A function: its full name and one body per overload. A built-in body is a Body; a user
 * function (def) has its DECLARE_INSTR token as body. A collection-wise function gets the whole
 * context collection, an element-wise one runs once per element.
 */
public class FunctionDef
{

    /**
     * Java code of a built-in. args[0] is the context, args[1..] the arguments; it returns a
     * value or an OntCollection.
     */
    public static interface Body
    {
        Object call(Interp interp, Object[] args);
    }

    private final String name;
    private final boolean collectionWise;
    private final List<FunctionType> types = new ArrayList<FunctionType>();
    private final List<Object> bodies = new ArrayList<Object>();

    public FunctionDef(String name, boolean collectionWise)
    {
        this.name = name;
        this.collectionWise = collectionWise;
    }

    /**
     * A copy whose overload lists are its own.
     */
    public FunctionDef(FunctionDef src)
    {
        this(src.name, src.collectionWise);
        types.addAll(src.types);
        bodies.addAll(src.bodies);
    }

    /**
     * Adds an overload, replacing one with an equivalent signature.
     */
    public void add(FunctionType type, Object body)
    {
        for (int i = 0; i < types.size(); i++)
        {
            if (types.get(i).isEquiv(type))
            {
                types.set(i, type);
                bodies.set(i, body);
                return;
            }
        }
        types.add(type);
        bodies.add(body);
    }

    public String getName()
    {
        return name;
    }

    public boolean isCollectionWise()
    {
        return collectionWise;
    }

    public List<FunctionType> getTypes()
    {
        return types;
    }

    public Object getBody(int overload)
    {
        return bodies.get(overload);
    }

}
