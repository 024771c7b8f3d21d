/*
 * fill writes one ontology inside a single BoxClient call. print reads any box through clientRO
 * into text in which every list is sorted by name, so two boxes with the same content print the
 * same even if their ids differ. The disk tests print a box, reopen or replay it, and compare the
 * two texts. The data has one property per value type, a rename and two deletes, so the print
 * shows whether changes and deletions were kept as well as additions.
 */
package org.telnerio.fast.box;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;

/**
 * Test data for the disk box: writes a small ontology with every kind of entity and value, and
 * prints a box by names (ids may change when a dump is reloaded).
 */
class BoxData {

	static final String O = "http://example.org/onto";

	/** Ontology, classes, properties, objects, values of every type, annotations, a rename, deletes. */
	static void fill(Box box) {
		box.client(new BoxClient<Void>() {
			@Override
			public Void process(BoxWorker w) {
				BoxWriter wr = w.write();
				wr.newOntology(O);
				int thing = wr.newClass(O + "#Thing");
				int person = wr.newClass(O + "#Person");
				wr.addSubclass(thing, person);
				wr.annotate(person, O + "#label", "Person");
				int name = tprop(w, "name", person, Box.STRING_TYPE);
				// alice receives exactly two names below.
				wr.annotate(name, Box.MAX_CARD, "2");
				int age = tprop(w, "age", person, Box.INT_TYPE);
				int size = tprop(w, "size", person, Box.LONG_TYPE);
				int active = tprop(w, "active", person, Box.BOOLEAN_TYPE);
				int born = tprop(w, "born", person, Box.DATE_TYPE);
				int photo = tprop(w, "photo", person, Box.DMAP_BINARY_TYPE);
				// note gets no domain, so print writes domain=null for it.
				int note = wr.newTProperty(O + "#note");
				int knows = wr.newOProperty(O + "#knows");
				wr.setDomain(knows, person);
				wr.setRange(knows, person);
				int gone = wr.newTProperty(O + "#gone");

				int alice = wr.newObject(O + "#alice");
				wr.addObjectClass(alice, person);
				wr.addString(alice, name, "Alice");
				wr.addString(alice, name, "Алиса");
				wr.addInt(alice, age, 42);
				// 1L << 40 is 1099511627776, beyond the int range, so a true long value is stored.
				wr.addLong(alice, size, 1L << 40);
				wr.addBoolean(alice, active, true);
				wr.addDateTime(alice, born, new Date(86400000L));
				wr.addBinary(alice, photo, new byte[]{1, 2, 3});
				wr.addString(alice, note, "no domain");
				int bob = wr.newObject(O + "#bob");
				wr.addObjectClass(bob, person);
				wr.addObject(alice, knows, bob);
				// After the rename the object is printed only as robert, and bob must not reappear
				// after a reload.
				wr.rename(bob, O + "#robert");
				int carol = wr.newObject(O + "#carol");
				wr.addObjectClass(carol, thing);
				// carol and gone are made and then deleted within the same call, so neither may
				// show in a print.
				wr.delete(carol);
				wr.delete(gone);
				return null;
			}
		});
	}

	private static int tprop(BoxWorker w, String local, int domain, String type) {
		int p = w.write().newTProperty(O + "#" + local);
		w.write().setDomain(p, domain);
		// The type name is resolved to an entity id because setRange takes an id.
		w.write().setRange(p, w.resolve(type));
		return p;
	}

	/** Every entity of every ontology with its links, annotations and values, by name. */
	static String print(Box box) {
		return box.clientRO(new BoxClient<String>() {
			@Override
			public String process(BoxWorker w) {
				StringBuilder sb = new StringBuilder();
				// Ids are turned into names and sorted, and each name is resolved back to its id,
				// so the output order depends on names only.
				for (String ont : names(w, w.ontologies())) {
					int o = w.resolve(ont);
					sb.append("ontology ").append(ont).append(" required=").append(w.isRequired(o)).append('\n');
					for (String t : names(w, w.types(o))) {
						sb.append(" type ").append(t).append('\n');
					}
					for (String c : names(w, w.classes(o))) {
						int id = w.resolve(c);
						sb.append(" class ").append(c).append(" super=").append(names(w, w.classesDirect(id)));
						annos(w, id, sb);
					}
					for (String p : names(w, w.tprops(o))) {
						int id = w.resolve(p);
						sb.append(" tprop ").append(p).append(" domain=").append(name(w, w.domain(id)))
								.append(" range=").append(name(w, w.range(id)));
						annos(w, id, sb);
					}
					for (String p : names(w, w.oprops(o))) {
						int id = w.resolve(p);
						sb.append(" oprop ").append(p).append(" domain=").append(name(w, w.domain(id)))
								.append(" range=").append(name(w, w.range(id))).append('\n');
					}
					for (String ob : names(w, w.objects(o))) {
						int id = w.resolve(ob);
						sb.append(" object ").append(ob).append(" classes=").append(names(w, w.classesDirect(id))).append('\n');
						for (String p : names(w, w.tprops(id))) {
							// Each data property is read with strings, whatever its range.
							sb.append("  ").append(p).append('=').append(Arrays.toString(w.strings(id, w.resolve(p)))).append('\n');
						}
						for (String p : names(w, w.oprops(id))) {
							sb.append("  ").append(p).append('=').append(names(w, w.objects(id, w.resolve(p)))).append('\n');
						}
					}
				}
				return sb.toString();
			}
		});
	}

	/**
	 * Annotation keys are sorted for a stable order. The newline here ends the class or tprop
	 * line, which is why those loops add none of their own.
	 */
	private static void annos(BoxWorker w, int id, StringBuilder sb) {
		String[] keys = w.annames(id);
		Arrays.sort(keys);
		for (String k : keys) {
			sb.append(' ').append(k).append('=').append(w.anno(id, k));
		}
		sb.append('\n');
	}

	/**
	 * A missing domain or range comes in as null and prints as null instead of reaching w.name.
	 */
	private static String name(BoxWorker w, Integer id) {
		return id == null ? null : w.name(id);
	}

	private static List<String> names(BoxWorker w, int[] ids) {
		String[] ret = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ret[i] = w.name(ids[i]);
		}
		Arrays.sort(ret);
		return Arrays.asList(ret);
	}
}
