package org.telnerio.play.data;

import com.teacode.collection.IntArrayList;

import java.util.Collections;
import java.util.List;

import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.play.var.ObjectsVar;
import org.telnerio.play.var.StringsVar;
import org.telnerio.play.var.TemplateVar;

/**
 * A query whose i-th "?" is bound to data[i]: a String as a string, an Integer as an object id,
 * an int[] as object ids, a List by its first element (an empty one as no objects).
 */
public class QQuery {

	private final Query query;

	public QQuery(QContext ctx, String query, Object... data) {
		this.query = ctx.createQuery(query);
		for (int i = 0; i < data.length; i++) {
			var(data[i]).set(this.query, i);
		}
	}

	@SuppressWarnings("unchecked")
	private static TemplateVar var(Object o) {
		if (o instanceof String) {
			return new StringsVar(Collections.singletonList((String) o));
		} else if (o instanceof Integer) {
			return new ObjectsVar(Collections.singletonList((Integer) o));
		} else if (o instanceof int[]) {
			return new ObjectsVar(new IntArrayList((int[]) o));
		} else if (o instanceof List) {
			List<?> list = (List<?>) o;
			if (list.isEmpty() || list.get(0) instanceof Integer) {
				return new ObjectsVar((List<Integer>) list);
			} else if (list.get(0) instanceof String) {
				return new StringsVar((List<String>) list);
			}
			throw new IllegalArgumentException("Unsupported list element type [" + list.get(0).getClass() + "]");
		}
		throw new IllegalArgumentException("Unsupported data type [" + (o == null ? null : o.getClass()) + "]");
	}

	public Query q() {
		return query;
	}
}
