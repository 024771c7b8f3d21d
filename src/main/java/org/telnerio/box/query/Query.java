/*
 * Prepared query holding the query text plus parameter values keyed by index. Each setter stores a
 * small V wrapper, and setting the same index again replaces the earlier value. Nothing is
 * resolved against the box until generate runs with the executing context's worker. generate binds
 * each value as variable "_<index>" in the LocalContext and returns the text unchanged, so the
 * query refers to parameters as _0, _1 and so on.
 */
package org.telnerio.box.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.OPropertyId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.adapter.TPropertyId;
import org.telnerio.libretto.adapter.TypeId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;

public class Query {
	
	private final QContext ctx;
	private final String query;
	/**
	 * A HashMap, so values are bound in no particular order.
	 */
	private final Map<Integer, V> vals = new HashMap<Integer, V>();
	
	protected Query(QContext ctx, String query) {
		this.ctx = ctx;
		this.query = query;
	}
	
	protected String generate(LocalContext lc) {
		BoxWorker worker = lc.getWorker();
		for (Map.Entry<Integer, V> entry : vals.entrySet()) {
			Object v = entry.getValue().wrap(worker);
			// A null from wrap, for example from a null string given to setString, fails the whole
			// run here before any execution.
			if (v == null) {
				throw new IllegalStateException("Unknown value for "+entry.getKey());
			}
			lc.setVar("_"+entry.getKey(), v);
		}
		return query;
	}
	
	public void setString(int index, String value) {
		vals.put(Integer.valueOf(index), new StringV(value));
	}
	
	/**
	 * Integers are bound as their decimal text, so 42 becomes "42".
	 */
	public void setInt(int index, int value) {
		setString(index, String.valueOf(value));
	}
	
	public void setObject(int index, String uri) {
		vals.put(Integer.valueOf(index), new ObjectNameV(uri));
	}
	
	/**
	 * Unlike setObject, this expands the prefix immediately through the context, so an undefined
	 * prefix fails at call time and later prefix changes have no effect.
	 */
	public void setObj(int index, String prefixedName) {
		vals.put(Integer.valueOf(index), new ObjectNameV(ctx.unshortenName(prefixedName)));
	}
	
	public void setObject(int index, int objectId) {
		vals.put(Integer.valueOf(index), new ObjectIdV(objectId));
	}
	
	public void setDateTime(int index, Date d) {
		vals.put(Integer.valueOf(index), new DateTimeV(d));
	}
	
	public void setStrings(int index, List<String> strings) {
		vals.put(Integer.valueOf(index), new StringsV(strings));
	}
	
	/**
	 * The element kind is decided by the first element only. A later element of another kind
	 * causes a ClassCastException in the loop. An empty list becomes an empty id collection.
	 */
	@SuppressWarnings("unchecked")
	public void setObjects(int index, List<?> objects) {
		V v;
		if (objects.isEmpty()) {
			v = new ObjectIdsV(new int[0]);
		} else {
			Object first = objects.get(0);
			if (first instanceof String) {
				ObjectNamesV names = new ObjectNamesV();
				v = names;
				for (String name : (List<String>) objects) {
					names.names.add(name);
				}
			} else if (first instanceof Integer) {
				int[] m = new int[objects.size()];
				int t = 0;
				for (int i: (List<Integer>) objects) {
					m[t++] = i;
				}
				v = new ObjectIdsV(m);
			} else {
				throw new IllegalArgumentException("List of "+first.getClass()+" is not supported (must be List of String or List of Integer)");
			}
		}
		vals.put(Integer.valueOf(index), v);
	}
	
	public void setEntity(int index, int id) {
		vals.put(Integer.valueOf(index), new EntityV(id));
	}
	
	public void setEntities(int index, Collection<Integer> ids) {
		vals.put(Integer.valueOf(index), new EntitiesV(ids));
	}
	
	/**
	 * Defers conversion of a stored value until a worker is available at execution time.
	 */
	private static interface V {
		Object wrap(BoxWorker worker);
	}
	
	private static class StringsV implements V {
		final List<String> v;
		private StringsV(List<String> v) {
			this.v = v;
		}
		public Object wrap(BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			for (String string : v) {
				col.add(string);
			}
			return col;
		}
	}
	
	private static class ObjectNamesV implements V {
		final List<String> names = new ArrayList<String>();
		public Object wrap(BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			for (String name : names) {
				// Each name is resolved to an object id at generate time, so an object created
				// after setObjects but before execution is still found.
				col.addObject(worker, worker.resolve(name, Entity.ONTOBJECT));
			}
			return col;
		}
	}
	
	private static class ObjectIdsV implements V {
		final int[] ids;
		private ObjectIdsV(int[] ids) {
			this.ids = ids;
		}
		public Object wrap(BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			col.addObjects(worker, ids);
			return col;
		}
	}
	
	private static class StringV implements V {
		final String v;
		private StringV(String v) {
			this.v = v;
		}
		public Object wrap(BoxWorker worker) {
			return v;
		}
	}
	
	private static class ObjectNameV implements V {
		final String v;
		private ObjectNameV(String v) {
			this.v = v;
		}
		@Override
		public Object wrap(BoxWorker worker) {
			return ObjectId.newId(worker, worker.resolve(v, Entity.ONTOBJECT));
		}
	}
	
	private static class ObjectIdV implements V {
		final int v;
		private ObjectIdV(int v) {
			this.v = v;
		}
		@Override
		public Object wrap(BoxWorker worker) {
			return ObjectId.newId(worker, v);
		}
	}
	
	private static class DateTimeV implements V {
		final Date v;
		private DateTimeV(Date v) {
			this.v = v;
		}
		@Override
		public Object wrap(BoxWorker worker) {
			// Dates are bound as text formatted by DateHelper, not as Date objects.
			return DateHelper.format(v);
		}
	}
	
	private static class EntityV implements V {
		final int entity;
		private EntityV(int entity) {
			this.entity = entity;
		}
		@Override
		public Object wrap(BoxWorker worker) {
			return wrapId(worker, entity);
		}
	}
	
	private static class EntitiesV implements V {
		final Collection<Integer> entities;
		private EntitiesV(Collection<Integer> entities) {
			this.entities = entities;
		}
		@Override
		public Object wrap(BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			for (Integer entity : entities) {
				col.add(wrapId(worker, entity));
			}
			return col;
		}
	}
	
	/**
	 * Chooses the libretto id type matching the entity kind the worker reports for the id; only
	 * ObjectId needs the worker itself. An unknown id throws IllegalArgumentException, and any
	 * other kind throws IllegalStateException.
	 */
	protected static Object wrapId(BoxWorker worker, int id) {
		Entity entity = worker.entity(id);
		if (entity == null) {
			throw new IllegalArgumentException("Entity "+id+" not found");
		}
		switch (entity) {
		case ONTOLOGY:
			return OntologyId.newId(id);
		case TYPE:
			return TypeId.newId(id);
		case ONTCLASS:
			return ClassId.newId(id);
		case OPROPERTY:
			return OPropertyId.newId(id);
		case TPROPERTY:
			return TPropertyId.newId(id);
		case ONTOBJECT:
			return ObjectId.newId(worker, id);
		default:
			throw new IllegalStateException(entity.toString());
		}
	}
	
}
