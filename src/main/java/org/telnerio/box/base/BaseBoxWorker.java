/*
 * Abstract base for BoxWorker implementations that turns name and id lookups into checked, typed
 * queries over ontologies, classes, objects and properties. Subclasses supply id, name and entity
 * lookups plus the protected *For* hooks. Each public method either confirms the id's Entity kind
 * through extractEntity before choosing a hook, or calls the hook first and checks the ids only
 * when the result is empty. That way an empty answer for a wrong or unknown id throws
 * NotFoundException instead of passing as "no data". Typed value readers (binary, int, long, date,
 * boolean) are all built on the string hooks, and the q* helpers hand queries to QContext and
 * reshape the Values result.
 */
package org.telnerio.box.base;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.ArrayHelper;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;

public abstract class BaseBoxWorker implements BoxWorker {

  protected final BaseBox box;
  /**
   * Being zero-length, these arrays have no elements to change, so subclasses can return one
   * shared instance wherever a result is empty.
   */
  protected static final int[] EMPTY_INT = new int[]{};
  protected static final long[] EMPTY_LONG = new long[]{};
  protected static final String[] EMPTY_STRING = new String[]{};
  /**
   * Free-form per-worker storage behind setAttribute and getAttribute; setting a name again
   * replaces its value, and an unset name reads as null.
   */
  protected Map<String, Object> attributes = new HashMap<>();

  protected BaseBoxWorker(BaseBox box) {
    this.box = box;
  }

  @Override
  public int resolve(String name) {
    // id(name) gives null for an unknown name, which becomes a NotFoundException of kind "entity"
    // rather than a null unboxing failure.
    Integer id = id(name);
    if (id == null) {
      throw new NotFoundException("entity", name);
    }
    return id;
  }

  @Override
  public int resolve(String name, Entity type) {
    // Three distinct failures: the name is unknown, the id has no entity kind, or the kind differs
    // from type; only the last reports the actual kind as well.
    Integer id = id(name);
    if (id == null) {
      throw new NotFoundException(type.toString(), name);
    }
    Entity e = entity(id);
    if (e == null) {
      throw new NotFoundException(type.toString(), name);
    }
    if (e != type) {
      throw new NotFoundException(type.toString(), e.toString(), name);
    }
    return id;
  }

  /**
   * Joins the kinds' toString values with ", ", so two kinds give "A, B"; the capacity of ten
   * characters per kind is only a starting size and the builder grows past it.
   */
  private static String genList(Entity... types) {
    StringBuilder sb = new StringBuilder(types.length*10);
    boolean first = true;
    for (Entity type : types) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(type.toString());
    }
    return sb.toString();
  }

  @Override
  public Entity entity(String name) {
    // Unlike resolve, an unknown name yields null here instead of an exception.
    Integer id = id(name);
    if (id == null) {
      return null;
    }
    return entity(id);
  }

  protected final Entity extractEntity(int id) {
    // The exception message uses name(id), so it reports the entity's name rather than its number.
    Entity e = entity(id);
    if (e == null) {
      throw new NotFoundException("entity", name(id));
    }
    return e;
  }

  /**
   * These overloads return the kind only when it is one of the allowed ones; otherwise the
   * exception lists the allowed kinds and, when the id has a kind, the kind actually found.
   */
  protected final Entity extractEntity(int id, Entity type) {
    Entity e = entity(id);
    if (e == null) {
      throw new NotFoundException(genList(type), name(id));
    }
    if (type == e) {
      return e;
    }
    throw new NotFoundException(genList(type), e.toString(), name(id));
  }

  protected final Entity extractEntity(int id, Entity type1, Entity type2) {
    Entity e = entity(id);
    if (e == null) {
      throw new NotFoundException(genList(type1, type2), name(id));
    }
    if (type1 == e || type2 == e) {
      return e;
    }
    throw new NotFoundException(genList(type1, type2), e.toString(), name(id));
  }

  protected final Entity extractEntity(int id, Entity type1, Entity type2, Entity type3) {
    Entity e = entity(id);
    if (e == null) {
      throw new NotFoundException(genList(type1, type2, type3), name(id));
    }
    if (type1 == e || type2 == e || type3 == e) {
      return e;
    }
    throw new NotFoundException(genList(type1, type2, type3), e.toString(), name(id));
  }

  @Override
  public String name(int uri, String local) {
    String ont = name(uri);
    int size = ont.length()+1+local.length();
    StringBuilder sb = new StringBuilder(size);
    sb.append(ont).append('#').append(local);
    return sb.toString();
  }

  /**
   * The split name's ontology part is resolved back to an id through id(name); an ontology part
   * with no id throws NotFoundException.
   */
  @Override
  public int ontology(int fn) {
    String name = name(fn);
    // A null name means the id is unknown; the message falls back to "id=" plus the number because
    // there is no name to show.
    if (name == null) {
      throw new NotFoundException("Entity", "id="+fn);
    }
    String ontology = NameHelper.splitName(name).ontology();
    Integer id = id(ontology);
    if (id == null) {
      throw new NotFoundException("Ontology", ontology);
    }
    return id;
  }

  @Override
  public String local(int fn) {
    String name = name(fn);
    if (name == null) {
      throw new NotFoundException("Entity", "id="+fn);
    }
    // Unlike ontology(fn), the local part is returned as text with no lookup, so it cannot fail
    // after the name is found.
    return NameHelper.splitName(name).local();
  }

  protected abstract int[] objectsForOntology(int id);

  protected abstract int[] objectsForClass(int id);

  @Override
  public int[] objects(int id) {
    // Any kind other than ontology or class throws here, before either hook runs.
    Entity e = extractEntity(id, Entity.ONTOLOGY, Entity.ONTCLASS);
    if (e == Entity.ONTOLOGY) {
      return objectsForOntology(id);
    }
    return objectsForClass(id);
  }

  protected abstract int[] objectsDirectForClass(int id);

  @Override
  public int[] objectsDirect(int id) {
    // The hook runs first and the class check only follows an empty result, so a non-empty answer
    // skips validation, a class with no direct objects returns an empty array, and a non-class id
    // with no results throws. The same pattern recurs in the other *Direct, value and owner
    // lookups below.
    int[] ret = objectsDirectForClass(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTCLASS);
    }
    return ret;
  }

  protected abstract int[] classesForClass(int id);

  protected abstract int[] classesForObject(int id);

  protected abstract int[] classesForOntology(int id);

  @Override
  public int[] classes(int id) {
    // ONTOBJECT is the only allowed kind left after the two checks, so it takes the final return.
    Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
    if (e == Entity.ONTCLASS) {
      return classesForClass(id);
    } else if (e == Entity.ONTOLOGY){
      return classesForOntology(id);
    }
    return classesForObject(id);
  }

  protected abstract int[] classesDirectForClass(int id);

  protected abstract int[] classesDirectForObject(int id);

  protected abstract int[] classesDirectForOntology(int id);

  @Override
  public int[] classesDirect(int id) {
    Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
    if (e == Entity.ONTCLASS) {
      return classesDirectForClass(id);
    } else if (e == Entity.ONTOLOGY){
      return classesDirectForOntology(id);
    }
    return classesDirectForObject(id);
  }

  protected abstract int[] subclassesForClass(int id);

  @Override
  public int[] subclasses(int id) {
    int[] ret = subclassesForClass(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTCLASS);
    }
    return ret;
  }

  protected abstract int[] subclassesDirectForClass(int id);

  @Override
  public int[] subclassesDirect(int id) {
    int[] ret = subclassesDirectForClass(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTCLASS);
    }
    return ret;
  }

  protected abstract int[] typesForOntology(int id);

  @Override
  public int[] types(int id) {
    // No kind check here: whatever typesForOntology returns for the id, including an empty array,
    // is passed through.
    return typesForOntology(id);
  }

  protected abstract int[] tpropsForClass(int id);

  protected abstract int[] tpropsForObject(int id);

  protected abstract int[] tpropsForOntology(int id);

  @Override
  public int[] tprops(int id) {
    Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
    if (e == Entity.ONTOLOGY) {
      return tpropsForOntology(id);
    }
    if (e == Entity.ONTCLASS) {
      return tpropsForClass(id);
    }
    return tpropsForObject(id);
  }

  protected abstract int[] tpropsDirectForClass(int id);

  @Override
  public int[] tpropsDirect(int id) {
    int[] ret = tpropsDirectForClass(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTCLASS);
    }
    return ret;
  }

  protected abstract int[] opropsForClass(int id);

  protected abstract int[] opropsForObject(int id);

  protected abstract int[] opropsForOntology(int id);

  @Override
  public int[] oprops(int id) {
    Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
    if (e == Entity.ONTOLOGY) {
      return opropsForOntology(id);
    }
    if (e == Entity.ONTCLASS) {
      return opropsForClass(id);
    }
    return opropsForObject(id);
  }

  protected abstract int[] opropsDirectForClass(int id);

  @Override
  public int[] opropsDirect(int id) {
    int[] ret = opropsDirectForClass(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTCLASS);
    }
    return ret;
  }
  // Values
  protected abstract String[] stringsForTProperty(int id);

  @Override
  public String[] strings(int id) {
    String[] ret = stringsForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  protected byte[][] bytesForTProperty(int id) {
    // Each string is Base64-decoded into its own byte array, in the same order; a string that
    // fails to decode has its IOException rethrown unchecked and aborts the whole read.
    String[] strings = stringsForTProperty(id);
    byte[][] ret = new byte[strings.length][];
    for (int t=0; t<strings.length; t++) {
      try {
        ret[t] = Base64.decode(strings[t]);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return ret;
  }

  @Override
  public final byte[][] binaries(int id) {
    byte[][] ret = bytesForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  protected int[] intsForTProperty(int id) {
    // Parsing is left to ArrayHelper, so the int values come from the same strings that
    // strings(id) returns.
    return ArrayHelper.stringsToInts(stringsForTProperty(id));
  }

  @Override
  public int[] ints(int id) {
    int[] ret = intsForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  protected long[] longsForTProperty(int id) {
    return ArrayHelper.stringsToLongs(stringsForTProperty(id));
  }

  @Override
  public long[] longs(int id) {
    long[] ret = longsForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  protected Date[] dateTimesForTProperty(int id) {
    return ArrayHelper.stringsToDateTimes(stringsForTProperty(id));
  }

  @Override
  public Date[] dateTimes(int id) {
    Date[] ret = dateTimesForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  protected boolean[] booleansForTProperty(int id) {
    return ArrayHelper.stringsToBooleans(stringsForTProperty(id));
  }

  @Override
  public boolean[] booleans(int id) {
    boolean[] ret = booleansForTProperty(id);
    if (ret.length == 0) {
      extractEntity(id, Entity.TPROPERTY);
    }
    return ret;
  }

  /**
   * A property with no domain accepts any object. Otherwise the domain must appear among
   * classes(object), which is not limited to direct classes: with domain 7, classes {3, 7} pass
   * while {3, 5} throw DomainException naming object, property and domain. domain(prop) itself
   * throws if prop is not a property.
   */
  protected void assertDomain(int object, int prop) {
    Integer domain = domain(prop);
    if (domain == null) {
      return;
    }
    int d = domain.intValue();
    for (int i : classes(object)) {
      if (i == d) {
        return;
      }
    }
    throw new DomainException(name(object), name(prop), name(domain));
  }

  protected abstract String[] stringsForObject(int id, int prop);

  @Override
  public final String[] strings(int id, int prop) {
    // On an empty result the object kind is checked first, then the property kind, then the
    // domain, so a wrong-kind error is reported before a domain error.
    String[] ret = stringsForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected byte[][] bytesForObject(int id, int prop) {
    // Same Base64 decoding as bytesForTProperty, applied to one object's values for the property.
    String[] strings = stringsForObject(id, prop);
    byte[][] ret = new byte[strings.length][];
    for (int t=0; t<strings.length; t++) {
      try {
        ret[t] = Base64.decode(strings[t]);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return ret;
  }

  @Override
  public final byte[][] binaries(int id, int prop) {
    byte[][] ret = bytesForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected int[] intsForObject(int id, int prop) {
    return ArrayHelper.stringsToInts(stringsForObject(id, prop));
  }

  @Override
  public final int[] ints(int id, int prop) {
    int[] ret = intsForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected long[] longsForObject(int id, int prop) {
    return ArrayHelper.stringsToLongs(stringsForObject(id, prop));
  }

  @Override
  public final long[] longs(int id, int prop) {
    long[] ret = longsForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected Date[] dateTimesForObject(int id, int prop) {
    return ArrayHelper.stringsToDateTimes(stringsForObject(id, prop));
  }

  @Override
  public final Date[] dateTimes(int id, int prop) {
    Date[] ret = dateTimesForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected boolean[] booleansForObject(int id, int prop) {
    return ArrayHelper.stringsToBooleans(stringsForObject(id, prop));
  }

  @Override
  public final boolean[] booleans(int id, int prop) {
    boolean[] ret = booleansForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.TPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  @Override
  public void string(int object, int tprop, int index, Writer writer) {
    try {
      writer.write(strings(object, tprop)[index]);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * FileOutputStream creates or truncates the file. The writer is closed in finally, so the file
   * handle is released even when the value lookup or the write fails. An unsupported encoding is
   * wrapped too, and fails before the file is opened.
   */
  @Override
  public void string(int object, int tprop, int index, File file, String encoding) {
    try {
      Charset charset = Charset.forName(encoding);
      Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
      try {
        string(object, tprop, index, writer);
      } finally {
        writer.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void binaries(int object, int tprop, int index, OutputStream out) {
    try {
      out.write(binaries(object, tprop)[index]);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void binaries(int object, int tprop, int index, File file) {
    // FileOutputStream creates or truncates the file before the lookup runs, so a failed lookup
    // still leaves an empty file; close in finally releases the handle either way.
    try {
      OutputStream out = new FileOutputStream(file);
      try {
        binaries(object, tprop, index, out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected abstract int[] ovaluesForObject(int id, int prop);

  @Override
  public final int[] objects(int id, int prop) {
    // Like the text-value readers, but the property must be an OPROPERTY and the results are
    // object ids.
    int[] ret = ovaluesForObject(id, prop);
    if (ret.length == 0) {
      extractEntity(id, Entity.ONTOBJECT);
      extractEntity(prop, Entity.OPROPERTY);
      assertDomain(id, prop);
    }
    return ret;
  }

  protected abstract int[] ownersForOProperty(int prop, int value);

  @Override
  public int[] owners(int prop, int value) {
    // Only the property is checked on an empty result; the value id is never validated.
    int[] ret = ownersForOProperty(prop, value);
    if (ret.length == 0) {
      extractEntity(prop, Entity.OPROPERTY);
    }
    return ret;
  }

  @Override
  public int[] owners(int obj) {
    // Owners are gathered over every object property of every ontology and concatenated without
    // removing duplicates, so an owner linked to obj by two properties appears twice. The capacity
    // of 16 is only a starting size.
    IntList ret = CCreator.newIntList(16);
    for (int ontology : ontologies()) {
      for (int oprop : opropsForOntology(ontology)) {
        ret.addAll(ownersForOProperty(oprop, obj));
      }
    }
    // Only an empty total triggers the check, so any found owner skips it.
    if (ret.isEmpty()) {
      extractEntity(obj, Entity.ONTOBJECT);
    }
    return ret.toArray();
  }

  @Override
  public int[] owners(String value) {
    // Same scan over text properties, but with no validation: an unmatched value simply gives an
    // empty array.
    IntList ret = CCreator.newIntList(16);
    for (int ontology : ontologies()) {
      for (int tprop : tpropsForOntology(ontology)) {
        ret.addAll(ownersForTProperty(tprop, value));
      }
    }
    return ret.toArray();
  }

  protected abstract int[] ownersForTProperty(int prop, String value);

  @Override
  public int[] owners(int prop, String value) {
    int[] ret = ownersForTProperty(prop, value);
    if (ret.length == 0) {
      extractEntity(prop, Entity.TPROPERTY);
    }
    return ret;
  }

  protected abstract Integer rangeForTProperty(int id);

  protected abstract Integer rangeForOProperty(int id);

  @Override
  public Integer range(int id) {
    // Only the two property kinds are allowed; the hook may still return null, which is passed on.
    Entity e = extractEntity(id, Entity.TPROPERTY, Entity.OPROPERTY);
    if (e == Entity.TPROPERTY) {
      return rangeForTProperty(id);
    } else {
      return rangeForOProperty(id);
    }
  }

  protected abstract Integer domainForTProperty(int id);

  protected abstract Integer domainForOProperty(int id);

  @Override
  public Integer domain(int id) {
    // assertDomain relies on this: a null domain from either hook means no domain restriction.
    Entity e = extractEntity(id, Entity.TPROPERTY, Entity.OPROPERTY);
    if (e == Entity.TPROPERTY) {
      return domainForTProperty(id);
    } else {
      return domainForOProperty(id);
    }
  }

  protected abstract String annoForEntity(int id, String name);

  @Override
  public String anno(int id, String name) {
    // extractEntity runs only when the value is null. For an object, a missing annotation throws
    // unless it is the lock annotation, which may legitimately be absent and returns null. For
    // other kinds a missing annotation returns null, and an unknown id throws NotFoundException.
    String ret = annoForEntity(id, name);
    if (ret == null && extractEntity(id) == Entity.ONTOBJECT) {
      if (!name.equals("http://telnerio.org/#Lock")) {
        throw new IllegalArgumentException("Annotations are not allowed for objects (" + name + ")");
      }
    }
    return ret;
  }

  protected abstract String[] annamesForEntity(int id);

  @Override
  public String[] annames(int id) {
    // Like anno, but an object with no annotation names always throws; the lock annotation gets no
    // exception here.
    String[] ret = annamesForEntity(id);
    if (ret.length == 0 && extractEntity(id) == Entity.ONTOBJECT) {
      throw new IllegalArgumentException("Annotations are not allowed for objects");
    }
    return ret;
  }

  @Override
  public List<Values> q(QContext ctx, String query) {
    // Each q* helper runs the query through ctx.execute with this worker and converts the raw
    // result; the single-shape helpers below all go through qValues and pick one view of the
    // Values.
    return QContext.convertListValues(this, ctx.execute(this, query));
  }

  @Override
  public List<Values> q(QContext ctx, Query query) {
    return QContext.convertListValues(this, ctx.execute(this, query));
  }

  @Override
  public Values qValues(QContext ctx, String query) {
    return QContext.convertValues(this, ctx.execute(this, query));
  }

  @Override
  public Values qValues(QContext ctx, Query query) {
    return QContext.convertValues(this, ctx.execute(this, query));
  }

  @Override
  public Integer qObject(QContext ctx, String query) {
    // Choosing a single object, a map, a string or a date from the result is left to Values; these
    // methods only select the shape.
    return qValues(ctx, query).object();
  }

  @Override
  public Integer qObject(QContext ctx, Query query) {
    return qValues(ctx, query).object();
  }

  @Override
  public List<Integer> qObjects(QContext ctx, String query) {
    return qValues(ctx, query).objects();
  }

  @Override
  public List<Integer> qObjects(QContext ctx, Query query) {
    return qValues(ctx, query).objects();
  }

  @Override
  public VMap qMap(QContext ctx, String query) {
    return qValues(ctx, query).map();
  }

  @Override
  public VMap qMap(QContext ctx, Query query) {
    return qValues(ctx, query).map();
  }

  @Override
  public List<VMap> qMaps(QContext ctx, String query) {
    return qValues(ctx, query).maps();
  }

  @Override
  public List<VMap> qMaps(QContext ctx, Query query) {
    return qValues(ctx, query).maps();
  }

  @Override
  public String qString(QContext ctx, String query) {
    return qValues(ctx, query).string();
  }

  @Override
  public String qString(QContext ctx, Query query) {
    return qValues(ctx, query).string();
  }

  @Override
  public List<String> qStrings(QContext ctx, String query) {
    return qValues(ctx, query).strings();
  }

  @Override
  public List<String> qStrings(QContext ctx, Query query) {
    return qValues(ctx, query).strings();
  }

  @Override
  public Date qDate(QContext ctx, String query) {
    return qValues(ctx, query).dateTime();
  }

  @Override
  public Date qDate(QContext ctx, Query query) {
    return qValues(ctx, query).dateTime();
  }

  @Override
  public List<Date> qDates(QContext ctx, String query) {
    return qValues(ctx, query).dateTimes();
  }

  @Override
  public List<Date> qDates(QContext ctx, Query query) {
    return qValues(ctx, query).dateTimes();
  }

  @Override
  public RequireLevel isRequired(int ont) {
    try {
      // The required annotation's text must equal a RequireLevel constant name. A missing
      // annotation (null into valueOf), an unknown name, or anno throwing, for example for an
      // object id, all end up as null.
      return RequireLevel.valueOf(anno(ont, "http://telnerio.org/#required"));
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void setAttribute(String name, Object data) {
    // Stores the value under the name, replacing any earlier one.
    attributes.put(name, data);
  }

  @Override
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

}
