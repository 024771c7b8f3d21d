/*
 * Wraps the collection a query returned and reads it either as one value or as a list of values of
 * a chosen type. The constructor flattens ChoicePoint results into one plain collection, which
 * every accessor then shares. Single-value accessors read element 0 and return null when the
 * collection is empty. List accessors return a live view that converts the element at an index on
 * every get, turning entity ids into names and object ids into VMaps through the worker.
 */
package org.telnerio.box.query;

import java.util.AbstractList;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.libretto.ChoicePoint;
import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;

public class QueryValues implements Values {
	private final BoxWorker worker;
	private final OntCollection col;

	public QueryValues(BoxWorker worker, OntCollection col) {
		this.worker = worker;
		// A null collection is replaced by an empty one, so col is never null after construction.
		if (col == null)
			col = OntCC.newCol();
		if (!col.isEmpty()) {
			Object o = col.get(0);
			// Only the first element is checked. A lone ChoicePoint is replaced by its own
			// collection, and a mix is rebuilt with each ChoicePoint's elements inlined in place,
			// so [cp(a, b), c] becomes [a, b, c]. If element 0 is not a ChoicePoint, later
			// ChoicePoints are kept as they are.
			if (o instanceof ChoicePoint)
				if (col.size() == 1)
					col = ((ChoicePoint) o).getCollection();
				else {
					OntCollection old = col;
					col = OntCC.newCol();
					for (Object e : old)
						if (e instanceof ChoicePoint)
							col.addAllTyped(((ChoicePoint) e).getCollection());
						else
							col.add(e);
				}
		}
		this.col = col;
	}

	public boolean isEmpty() {
		return col.isEmpty();
	}

	public int size() {
		return col.size();
	}

	public boolean isObject() {
		return col.isObjCol();
	}

	/**
	 * True for an object collection; otherwise false when empty, and true only if every element is
	 * an EntityId.
	 */
	public boolean isEntity() {
		if (isObject())
			return true;
		if (col.isEmpty())
			return false;
		for (Object o : col)
			if (!(o instanceof EntityId))
				return false;
		return true;
	}

	public VMap map() {
		if (col.isEmpty())
			return null;
		// The first element must be an ObjectId, or the cast throws ClassCastException; the same
		// holds per index in maps and objects.
		ObjectId obj = (ObjectId) col.get(0);
		return new VMap(worker, obj.id());
	}

	public List<VMap> maps() {
		// The view holds no copy: size and get read col each time, and get builds a new VMap on
		// every call.
		return new AbstractList<VMap>() {
			public VMap get(int index) {
				ObjectId obj = (ObjectId) col.get(index);
				return new VMap(worker, obj.id());
			}

			public int size() {
				return col.size();
			}
		};
	}

	public Integer object() {
		if (col.isEmpty())
			return null;
		ObjectId obj = (ObjectId) col.get(0);
		return obj.id();
	}

	public List<Integer> objects() {
		return new AbstractList<Integer>() {
			public Integer get(int index) {
				ObjectId obj = (ObjectId) col.get(index);
				return obj.id();
			}

			public int size() {
				return col.size();
			}
		};
	}

	public Integer entity() {
		if (col.isEmpty())
			return null;
		EntityId entity = (EntityId) col.get(0);
		return entity.id();
	}

	public List<Integer> entities() {
		return new AbstractList<Integer>() {
			public Integer get(int index) {
				EntityId obj = (EntityId) col.get(index);
				return obj.id();
			}

			public int size() {
				return col.size();
			}
		};
	}

	/**
	 * An EntityId is rendered as the worker's name for that id. Anything else uses toString, and a
	 * Throwable from it is returned as text instead of thrown.
	 */
	private String convertToString(Object o) {
		if (o instanceof EntityId)
			return worker.name(((EntityId) o).id());
		try {
			return o.toString();
		} catch (Throwable e) {
			return e.toString();
		}
	}

	private Integer convertToInteger(Object o) {
		if (o instanceof Integer)
			return (Integer) o;
		// Any non-Integer goes through its text, so a Long 5 gives 5, but a Double 1.5 gives "1.5"
		// and throws NumberFormatException.
		return Integer.valueOf(o.toString());
	}

	private Long convertToLong(Object o) {
		if (o instanceof Long)
			return (Long) o;
		// Other numbers are narrowed by longValue, so 1.9 becomes 1; non-numbers are parsed from
		// their text.
		if (o instanceof Number)
			return ((Number) o).longValue();
		return Long.valueOf(o.toString());
	}

	public String string() {
		if (col.isEmpty())
			return null;
		return convertToString(col.get(0));
	}

	public List<String> strings() {
		return new AbstractList<String>() {
			public String get(int index) {
				return convertToString(col.get(index));
			}

			public int size() {
				return col.size();
			}
		};
	}

	public Integer integer() {
		if (col.isEmpty())
			return null;
		return convertToInteger(col.get(0));
	}

	public List<Integer> integers() {
		return new AbstractList<Integer>() {
			public Integer get(int index) {
				return convertToInteger(col.get(index));
			}

			public int size() {
				return col.size();
			}
		};
	}

	public Long longV() {
		if (col.isEmpty())
			return null;
		return convertToLong(col.get(0));
	}

	public List<Long> longs() {
		return new AbstractList<Long>() {
			public Long get(int index) {
				return convertToLong(col.get(index));
			}

			public int size() {
				return col.size();
			}
		};
	}


	private Date convertToDateTime(Object o) {
		// Goes through convertToString, so an EntityId is parsed by its name.
		return DateHelper.parse(convertToString(o));
	}


	public Date dateTime() {
		if (col.isEmpty())
			return null;
		return convertToDateTime(col.get(0));
	}

	public List<Date> dateTimes() {
		return new AbstractList<Date>() {
			public Date get(int index) {
				return convertToDateTime(col.get(index));
			}

			public int size() {
				return col.size();
			}
		};
	}

	public boolean booleanV() {
		throw new UnsupportedOperationException();
	}

	public List<Boolean> booleans() {
		throw new UnsupportedOperationException();
	}
}
