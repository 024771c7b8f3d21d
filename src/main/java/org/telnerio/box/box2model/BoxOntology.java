/*
 * Presents one ontology, identified by an integer id inside a BoxConnection, through the Ontology
 * interface. Each lookup or creation turns a short name into a full name with con.worker.name(id,
 * name). It then either has the connection resolve that full name or passes it to the writer from
 * con.worker.write(), and results come back through the connection's wrap methods. Cardinalities
 * are stored as string annotations on the property, which BoxProperty parses back.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.fenvara.model.FindOption;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.Searcher;

public class BoxOntology implements Ontology
{
    /**
     * Shared connection whose worker performs every read and write; the only other state is the
     * id.
     */
    protected final BoxConnection con;
    /**
     * Ontology id in the worker, and the sole input to equals and hashCode.
     */
    protected final int id;

    public BoxOntology(BoxConnection con, int id)
    {
        this.con = con;
        this.id = id;
    }

    public String getURI()
    {
        return con.worker.name(id);
    }

    public Type getType(String name)
    {
        String fn = con.worker.name(id, name);
        return con.getTypeByFullName(fn);
    }

    public Collection<Type> getAllTypes()
    {
        return con.wrapTypes(con.worker.types(id));
    }

    public OntClass getOntClass(String name)
    {
        String fn = con.worker.name(id, name);
        return con.getOntClassByFullName(fn);
    }

    public Collection<OntClass> getOntClasses()
    {
        return con.wrapOntClasses(con.worker.classes(id));
    }

    public Collection<OntClass> getBasicOntClasses()
    {
        return con.wrapOntClasses(con.worker.classesDirect(id));
    }

    public OProperty getOProperty(String name)
    {
        String fn = con.worker.name(id, name);
        return con.getOPropertyByFullName(fn);
    }

    public Collection<OProperty> getAllOProperties()
    {
        return con.wrapOProperties(con.worker.oprops(id));
    }

    public TProperty getTProperty(String name)
    {
        String fn = con.worker.name(id, name);
        return con.getTPropertyByFullName(fn);
    }

    public Collection<TProperty> getAllTProperties()
    {
        return con.wrapTProperties(con.worker.tprops(id));
    }

    public OntObject getOntObject(String name)
    {
        String fn = con.worker.name(id, name);
        return con.getOntObjectByFullName(fn);
    }

    public Collection<OntObject> getAllOntObjects()
    {
        return con.wrapOntObjects(con.worker.objects(id));
    }

    public Type createType(String name)
    {
        String fn = con.worker.name(id, name);
        return con.wrapType(con.worker.write().newType(fn));
    }

    /**
     * Each parent is linked by calling addSubClass on the parent, so the link is written from the
     * parent's side; with no parents only newClass is written.
     */
    public OntClass createOntClass(String name, OntClass... parentClasses)
    {
        String fn = con.worker.name(id, name);
        OntClass ret = con.wrapOntClass(con.worker.write().newClass(fn));
        for(OntClass parentClass: parentClasses)
        {
            parentClass.addSubClass(ret);
        }
        return ret;
    }

    /**
     * The object is written first, then each init parameter is added as a class. A parameter that
     * is not an OntClass throws IllegalArgumentException naming the value and its class, after the
     * object and any earlier classes are already written.
     */
    protected OntObject createObjectByFullName(String fullName, Object... initParams)
    {
        OntObject ret = con.wrapOntObject(con.worker.write().newObject(fullName));
        for(Object initParam: initParams)
        {
            if(!(initParam instanceof OntClass))
                throw new IllegalArgumentException(initParam + " (" + initParam.getClass() + ')');
            ret.addOntClass((OntClass) initParam);
        }
        return ret;
    }

    public OntObject createOntObject(String name, Object... initParams)
    {
        return createObjectByFullName(con.worker.name(id, name), initParams);
    }

    /**
     * Without a name, the writer's newName(id) supplies the full name within this ontology.
     */
    public OntObject createOntObject(Object... initParams)
    {
        String fn = con.worker.write().newName(id);
        return createObjectByFullName(fn, initParams);
    }

    /**
     * Null arguments are skipped, so only the parts given are written. Cardinalities go into the
     * mincard and maxcard annotations as strings: minCard 1 is stored as "1".
     */
    public OProperty createOProperty(String name, OntClass domain, OntClass range,
                                     Integer minCard, Integer maxCard)
    {
        String fn = con.worker.name(id, name);
        BoxWriter writer = con.worker.write();
        OProperty ret = con.wrapOProperty(writer.newOProperty(fn));
        if(domain!=null) ret.setDomain(domain);
        if(range!=null) ret.setRange(range);
        if(minCard!=null) ret.putAnnotation("http://telnerio.org/#mincard", minCard.toString());
        if(maxCard!=null) ret.putAnnotation("http://telnerio.org/#maxcard", maxCard.toString());
        return ret;
    }

    public TProperty createTProperty(String name, OntClass domain, Type range,
                                     Integer minCard, Integer maxCard)
    {
        String fn = con.worker.name(id, name);
        BoxWriter writer = con.worker.write();
        BoxTProperty ret = con.wrapTProperty(writer.newTProperty(fn));
        if(domain!=null) ret.setDomain(domain);
        if(range!=null) ret.setRange(range);
        if(minCard!=null) ret.putAnnotation("http://telnerio.org/#mincard", minCard.toString());
        if(maxCard!=null) ret.putAnnotation("http://telnerio.org/#maxcard", maxCard.toString());
        return ret;
    }

    /**
     * Casting maxCard to Integer selects the (int, Integer) overload below; without the cast this
     * call would resolve to this same method and recurse.
     */
    public TProperty createTProperty(String name, OntClass domain, String rangeTypeURI,
                                     int minCard, int maxCard)
    {
        return createTProperty(name, domain, rangeTypeURI, minCard, (Integer) maxCard);
    }

    /**
     * A null rangeTypeURI leaves the range unset; otherwise it is resolved as a full type name,
     * without this ontology's name prefixing. minCard is boxed, so it is always annotated, while a
     * null maxCard is skipped.
     */
    public TProperty createTProperty(String name, OntClass domain, String rangeTypeURI,
                                     int minCard, Integer maxCard)
    {
        Type range = null;
        if(rangeTypeURI!=null)
        {
            range = con.getTypeByFullName(rangeTypeURI);
        }
        return createTProperty(name, domain, range, minCard, maxCard);
    }

    public void setURI(String newuri)
    {
        con.worker.write().rename(id, newuri);
    }

    public void delete()
    {
        con.worker.write().delete(id);
    }

    /**
     * Finds substring matches for the first text, then combines each further text with AND or OR,
     * keeping only objects whose ontology is this one. No text gives an empty list, and the option
     * is checked only when there are two or more texts. Example: AND with "ab" and "cd" keeps
     * objects matching both.
     */
    public Collection<OntObject> find(FindOption option, String... text)
    {
        if(text.length==0) return Collections.emptyList();
        Searcher.SearchContext search = Searcher.findBySubstring(con.worker, text[0]);
        for(int t=1, size=text.length; t<size; t++)
        {
            if(option==FindOption.AND) search = search.andBySubstring(text[t]);
            else if(option==FindOption.OR) search = search.orBySubstring(text[t]);
            else throw new IllegalArgumentException("Unknown option: " + option);
        }
        Collection<OntObject> ret = new ArrayList<OntObject>();
        for(int objectId: search.all())
        {
            if(con.worker.ontology(objectId)==id) ret.add(con.wrapOntObject(objectId));
        }
        return ret;
    }

    public List<String> getAnnotationNames()
    {
        return Arrays.asList(con.worker.annames(id));
    }

    public String getAnnotation(String name)
    {
        return con.worker.anno(id, name);
    }

    public void putAnnotation(String name, String value)
    {
        con.worker.write().annotate(id, name, value);
    }

    /**
     * Only the id counts, so wrappers of the same ontology from different connections are equal.
     */
    @Override
    public int hashCode()
    {
        return id;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof BoxOntology && id==((BoxOntology) obj).id;
    }
}
