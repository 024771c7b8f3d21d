/*
 * Base for Values views whose values are object ids, supplied by a subclass through ovalues(),
 * which is called afresh by every accessor. The ids are returned as raw integers, wrapped as VMap,
 * or turned into names through worker.name. The entity accessors delegate to the object accessors.
 * Every typed accessor (integer, long, boolean, date) goes through tpropException, which the
 * subclass implements.
 */
package org.telnerio.box.helper.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;

abstract public class OValues implements Values {
	
	protected final BoxWorker worker;
	
	protected OValues(BoxWorker worker) {
		this.worker = worker;
	}

	abstract public int[] ovalues();
	
	/**
	 * The generic return type lets one method serve every typed accessor below, with T fixed
	 * explicitly at each call site.
	 */
	abstract public <T> T tpropException();

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	public int size() {
		return ovalues().length;
	}

	@Override
	public boolean isObject() {
		return true;
	}

	@Override
	public boolean isEntity() {
		return true;
	}

	/**
	 * Returns null for an empty list; otherwise only the first id is wrapped.
	 */
	@Override
	public VMap map() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		} else {
			return new VMap(worker, objects[0]);
		}
	}

	@Override
	public List<VMap> maps() {
		List<VMap> ret = new ArrayList<VMap>();
		for (int v : ovalues()) {
			ret.add(new VMap(worker, v));
		}
		return ret;
	}

	@Override
	public Integer object() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		} else {
			return objects[0];
		}
	}

	@Override
	public List<Integer> objects() {
		List<Integer> ret = new ArrayList<Integer>();
		for (int v : ovalues()) {
			ret.add(v);
		}
		return ret;
	}

	/**
	 * For object values, entities and objects are the same ids, so these simply reuse object() and
	 * objects().
	 */
	@Override
	public Integer entity() {
		return object();
	}

	@Override
	public List<Integer> entities() {
		return objects();
	}

	/**
	 * Values are ids, so their string form is the name the worker gives each id, not a stored
	 * text.
	 */
	@Override
	public String string() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		} else {
			return worker.name(objects[0]);
		}
	}

	@Override
	public List<String> strings() {
		List<String> ret = new ArrayList<String>();
		for (int v : ovalues()) {
			ret.add(worker.name(v));
		}
		return ret;
	}

	@Override
	public Integer integer() {
		return this.<Integer>tpropException();
	}

	@Override
	public List<Integer> integers() {
		return this.<List<Integer>>tpropException();
	}

	@Override
	public Long longV() {
		return this.<Long>tpropException();
	}

	@Override
	public List<Long> longs() {
		return this.<List<Long>>tpropException();
	}

	@Override
	public boolean booleanV() {
		return this.<Boolean>tpropException();
	}

	@Override
	public List<Boolean> booleans() {
		return this.<List<Boolean>>tpropException();
	}

	@Override
	public Date dateTime() {
		return this.<Date>tpropException();
	}

	@Override
	public List<Date> dateTimes() {
		return this.<List<Date>>tpropException();
	}

}
