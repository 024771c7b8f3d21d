package org.telnerio.box;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.List;

import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;

/**
 * Reads go through this interface and writes through write(); the worker also carries the commit,
 * rollback and close lifecycle described in Box.
 */
public interface BoxWorker {

	String name(int id);

	/**
	 * Returns a boxed Integer, so the signature allows a null result; unboxing it into int throws
	 * NullPointerException.
	 */
	Integer id(String name);

	String name(int id, String name);

	String local(int id);

	int ontology(int id);

	Entity entity(String name);

	Entity entity(int id);

	int resolve(String name);

	int resolve(String name, Entity type);

	int[] ontologies();

	/**
	 * Returns all related objects to given object.
	 */
	int[] objects(int id);

	/**
	 * Retrieves only objects directly bound to class
	 */
	int[] objectsDirect(int id);

	/**
	 * Returns also subclasses of related classes.
	 */
	int[] classes(int id);

	/**
	 * Returns only directly bound classes
	 */
	int[] classesDirect(int id);

	/**
	 * Returns subclases of class including this class
	 * Result is sorted by class id.
	 * Classes are not duplicated (if some class is on more hierarchical 'levels', it is returned only once.
	 * User has to determine the level.)
	 */
	int[] subclasses(int id);

	/**
	 * Returns directly subclases of class, without this class
	 * Result is sorted by class id.
	 */
	int[] subclassesDirect(int id);

	int[] types(int id);

	int[] tprops(int id);

	int[] tpropsDirect(int id);

	int[] oprops(int id);

	int[] opropsDirect(int id);

	String[] strings(int id);

	String[] strings(int id, int propId);

	int[] ints(int id);

	int[] ints(int id, int propId);

	long[] longs(int id);

	long[] longs(int id, int propId);

	Date[] dateTimes(int id);

	Date[] dateTimes(int id, int propId);

	boolean[] booleans(int id);

	boolean[] booleans(int id, int propId);

	byte[][] binaries(int id);

	byte[][] binaries(int id, int propId);

	void string(int id, int propId, int binIndex, Writer out);

	void string(int objectId, int propId, int binIndex, File out, String encoding);

	void binaries(int id, int propId, int binIndex, OutputStream out);

	void binaries(int id, int propId, int binIndex, File out);

	int[] objects(int ontId, int typeId);

	int[] owners(String type);

	int[] owners(int type, String absName);

	int[] owners(int id, int ontId);

	int[] owners(int id);

	/**
	 * Boxed, as are the parameters of BoxWriter.setRange and setDomain, so null fits both
	 * directions; unboxing a null result throws NullPointerException.
	 */
	Integer range(int property);

	Integer domain(int property);

	String anno(int oid, String key);

	String[] annames(int oid);

	/**
	 * Each query method has a String and a Query overload with the same result shape; singular
	 * forms such as qObject, qString and qDate return one value, plural forms a List.
	 */
	List<Values> q(QContext context, String query);

	List<Values> q(QContext context, Query query);

	Values qValues(QContext context, String query);

	Values qValues(QContext context, Query query);

	/**
	 * Boxed return, so the signature allows null here, unlike resolve, which returns a primitive
	 * int.
	 */
	Integer qObject(QContext context, String query);

	Integer qObject(QContext context, Query query);

	List<Integer> qObjects(QContext context, String query);

	List<Integer> qObjects(QContext context, Query query);

	VMap qMap(QContext context, String query);

	VMap qMap(QContext context, Query query);

	List<VMap> qMaps(QContext context, String query);

	List<VMap> qMaps(QContext context, Query query);

	String qString(QContext context, String query);

	String qString(QContext context, Query query);

	List<String> qStrings(QContext context, String query);

	List<String> qStrings(QContext context, Query query);

	Date qDate(QContext context, String query);

	Date qDate(QContext context, Query query);

	List<Date> qDates(QContext context, String query);

	List<Date> qDates(QContext context, Query query);

	/**
	 * Answers if property is required and if yes, from which level:
	 * Level ONTOLOGY doesn't mean that property is zero. There must be at least one object from given class 
	 * which has at least one value. (Example of class here could be directly mentioned class or its subclass 
	 * if the class is not visible within ontology - imported by reference, ...)
	 */
	RequireLevel isRequired(int id);

	<T> T clientDirect(final BoxDirectClient<T> client);

	int getTransactionId();

	/**
	 * Commits transaction
	 * @return true if effectively commited something
	 */
	boolean commit();

	/**
	 * Rollbacks transaction
	 */
	void rollback();
	
	/**
	 * Close operation. If transaction was initiated, rollback is performed. Data consistency is ensured.
	 */
	void close();
	
	/**
	 * Worker attribute set/get, second level cache, very volatile.
	 */
	void setAttribute(String type, Object value);
	/**
	 * Returns Object, so callers cast to whatever was stored under that key with setAttribute; a
	 * mismatched cast throws ClassCastException.
	 */
	Object getAttribute(String type);

	public BoxWriter write();
	
}
