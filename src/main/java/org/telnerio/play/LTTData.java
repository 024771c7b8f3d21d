/*
 * Collects named template variables into a map, storing strings as StringsVar and object ids as
 * ObjectsVar; each put returns this so calls chain, and reusing a name replaces its earlier value.
 */
package org.telnerio.play;

import com.teacode.collection.IntArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.play.var.ObjectsVar;
import org.telnerio.play.var.StringsVar;
import org.telnerio.play.var.TemplateVar;

public class LTTData {

	private final Map<String, TemplateVar> data = new HashMap();

	public LTTData putString(String var, String string) {
		data.put(var, new StringsVar(Collections.singletonList(string)));
		return this;
	}

	public LTTData putStrings(String var, List<String> strings) {
		data.put(var, new StringsVar(strings));
		return this;
	}

	public LTTData putObject(String var, int id) {
		putObjects(var, Collections.singletonList(id));
		return this;
	}

	/**
	 * Array ids are wrapped in IntArrayList so they reach the same list-based overload.
	 */
	public LTTData putObjects(String var, int[] ids) {
		putObjects(var, new IntArrayList(ids));
		return this;
	}

	public LTTData putObjects(String var, List<Integer> ids) {
		data.put(var, new ObjectsVar(ids));
		return this;
	}

	/**
	 * Returns the live map itself, not a copy.
	 */
	public Map<String, TemplateVar> getData() {
		return data;
	}

}
