package org.telnerio.box;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Date;

/**
 * Mutating counterpart of BoxWorker, obtained from BoxWorker.write(); it takes the same kind of
 * int ids that BoxWorker uses.
 */
public interface BoxWriter {

	void require(String ontName);

	String newName(int id);

	int newOntology(String name);

	int newClass(String name);

	int newObject(String name);

	int newLWObject();

	int newOProperty(String name);

	int newTProperty(String name);

	int newType(String name);

	/**
	 * Takes Integer, so the signature accepts null; BoxWorker.domain reads the value back as
	 * Integer.
	 */
	void setDomain(int property, Integer domain);

	void setRange(int property, Integer range);

	/**
	 * Adds new subclass-superclass relation.
	 * Method checks for loops - is subclass already superclass of the superclass?
	 * @param superClassId
	 * @param subClassId
	 */
	void addSubclass(int superClassId, int subClassId);

	/**
	 * Superclass first, subclass second, as in addSubclass; both are int, so swapped arguments
	 * compile without error.
	 */
	void removeSubclass(int superClassId, int subClassId);

	void addObjectClass(int objectId, int classId);

	void removeObjectClass(int objectId, int classId);

	/**
	 * Every add method has a twin with binIndex inserted before the value; id, propId and binIndex
	 * are all int, so a misordered call still compiles.
	 */
	void addObject(int id, int propId, int value);

	void addObject(int id, int propId, int binIndex, int value);

	void addString(int id, int propId, String value);

	void addString(int id, int propId, int binIndex, String value);

	void addString(int id, int propId, File in, String encoding);

	void addString(int id, int propId, int binIndex, File in, String encoding);

	void addString(int id, int propId, Reader in);

	void addString(int id, int propId, int binIndex, Reader in);

	void addBinary(int id, int propId, File in);

	void addBinary(int id, int propId, int binIndex, File in);

	void addBinary(int id, int propId, InputStream in);

	void addBinary(int id, int propId, int binIndex, InputStream in);

	void addBinary(int id, int propId, byte[] value);

	void addBinary(int id, int propId, int binIndex, byte[] value);

	/**
	 * Shares the (int, int, int) signature with addObject, so picking the wrong one compiles.
	 */
	void addInt(int id, int propId, int value);

	void addInt(int id, int propId, int binIndex, int value);

	void addLong(int id, int propId, long value);

	void addLong(int id, int propId, int binIndex, long value);

	void addDateTime(int id, int propId, Date value);

	void addDateTime(int id, int propId, int binIndex, Date value);

	void addBoolean(int id, int propId, boolean value);

	void addBoolean(int id, int propId, int binIndex, boolean value);

	/**
	 * Removes all bonds of value 'value' on (id, propId)<br>
	 * <i>Ex.: property 'pepa' has values [5,6,7,8]. After call removeValue(obiectId, propId, 6) 
	 * the value 'pepa' has values [5,7,8]</i>
	 * @param id object id
	 * @param propId property of object binded to processed value
	 * @param value value to remove
	 */
	void removeValue(int id, int propId, int value);

	/**
	 * Removes all values on (id, propId)
	 * @param id object id
	 * @param propId property of object binded to processed value
	 */
	void removeValues(int id, int propId);

	void removeValues(int id);

	/**
	 * If object belongs to specified name space, than it is removed.
	 */
	void delete(int id);

	void rename(int id, String name);

	/**
	 * If object is null, then annotation is removed.
	 */
	void annotate(int id, String key, String value);

}
