/*
 * Exposes the values of property tpropId on object objectId through the Values interface. Every
 * call reads them again from the BoxWorker, and nothing is cached, so each call reflects the
 * worker's current state. Single-value accessors return the first element of the worker's array,
 * or null when the array is empty. List accessors convert the whole array. Object, map and entity
 * accessors always throw, because these values are never objects.
 */
package org.telnerio.box.helper.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;

public class DirectTValues implements Values {

	private final BoxWorker worker;
	private final int objectId;
	private final int tpropId;
	
	public DirectTValues(BoxWorker worker, int objectId, int tpropId) {
		this.worker = worker;
		this.objectId = objectId;
		this.tpropId = tpropId;
	}

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	/**
	 * The count always comes from the string view of the property, even when callers go on to use
	 * the int, long, date or boolean accessors; isEmpty relies on this count.
	 */
	public int size() {
		return worker.strings(objectId, tpropId).length;
	}

	@Override
	public boolean isObject() {
		return false;
	}

	@Override
	public boolean isEntity() {
		return false;
	}
	
	/**
	 * The class is an inner (non-static) class so that its constructor can read the enclosing
	 * instance's worker and tpropId to name the property in the message. Its private constructor
	 * means only this class creates it.
	 */
	public class NotOPropertyException extends UnsupportedOperationException{
		private NotOPropertyException() {
			super(worker.name(tpropId)  + " is not oproperty");
		}
	}

	@Override
	public VMap map() {
		throw new NotOPropertyException();
	}

	@Override
	public List<VMap> maps() {
		throw new NotOPropertyException();
	}

	@Override
	public Integer object() {
		throw new NotOPropertyException();
	}

	@Override
	public List<Integer> objects() {
		throw new NotOPropertyException();
	}

	@Override
	public String string() {
		// The array is fetched once into a local, so the length check and the element read use the
		// same snapshot.
		String[] strings = worker.strings(objectId, tpropId);
		if (strings.length == 0) {
			return null;
		} else {
			return strings[0];
		}
	}

	@Override
	public List<String> strings() {
		// Arrays.asList gives a fixed-size list backed by the worker's array, so add or remove on
		// it throws UnsupportedOperationException.
		return Arrays.asList(worker.strings(objectId, tpropId));
	}

	@Override
	public Integer integer() {
		int[] ints = worker.ints(objectId, tpropId);
		if (ints.length == 0) {
			return null;
		} else {
			return ints[0];
		}
	}

	@Override
	public List<Integer> integers() {
		int[] ints = worker.ints(objectId, tpropId);
		List<Integer> ret = new ArrayList<Integer>(ints.length);
		for (int i : ints) {
			ret.add(Integer.valueOf(i));
		}
		return ret;
	}

	@Override
	public Long longV() {
		long[] longs = worker.longs(objectId, tpropId);
		if (longs.length == 0) {
			return null;
		} else {
			return longs[0];
		}
	}

	@Override
	public List<Long> longs() {
		long[] longs = worker.longs(objectId, tpropId);
		List<Long> ret = new ArrayList<Long>(longs.length);
		for (long i : longs) {
			ret.add(Long.valueOf(i));
		}
		return ret;
	}

	@Override
	public Date dateTime() {
		Date[] dates = worker.dateTimes(objectId, tpropId);
		if (dates.length == 0) {
			return null;
		} else {
			return dates[0];
		}
	}

	@Override
	public List<Date> dateTimes() {
		return Arrays.asList(worker.dateTimes(objectId, tpropId));
	}

	/**
	 * The result is a primitive, so an empty property yields false rather than null, and callers
	 * cannot tell a missing value from a stored false.
	 */
	@Override
	public boolean booleanV() {
		boolean[] booleans = worker.booleans(objectId, tpropId);
		if (booleans.length == 0) {
			return false;
		} else {
			return booleans[0];
		}
	}

	@Override
	public List<Boolean> booleans() {
		boolean[] booleans = worker.booleans(objectId, tpropId);
		List<Boolean> ret = new ArrayList<Boolean>(booleans.length);
		for (boolean i : booleans) {
			ret.add(Boolean.valueOf(i));
		}
		return ret;
	}

	/**
	 * These two throw a plain UnsupportedOperationException, not NotOPropertyException, so callers
	 * catching the latter will not catch these.
	 */
	@Override
	public Integer entity() {
		throw new UnsupportedOperationException("There are no entity values");
	}

	@Override
	public List<Integer> entities() {
		throw new UnsupportedOperationException("There are no entity values");
	}

}
