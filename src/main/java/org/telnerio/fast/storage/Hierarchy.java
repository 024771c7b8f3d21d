/*
 * Answers transitive subclass and superclass queries over the storage's direct subclass map. Both
 * caches are rebuilt lazily: reset only marks them stale, and the next query recomputes the full
 * closure before answering. The public methods are synchronized, so a rebuild never overlaps
 * another query.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;

import org.telnerio.fast.util.mapmany.BMapIntInt;

public class Hierarchy {
	private Storage storage;
	
	/**
	 * Starts true, so the first query builds the caches.
	 */
	private boolean reset = true;
	
	private final IntObjectMap<IntSet> subclassCache = CCreator.newIntObjectMap(100);
	private final IntObjectMap<IntSet> superclassCache = CCreator.newIntObjectMap(100);
	private final IntSet EMPTY = CCreator.newIntSet(1);

	public Hierarchy(Storage storage) {
		this.storage = storage;
	}
	
	public synchronized void reset() {
		this.reset = true;
	}

	private void copyListToSets(IntList list, final IntSet set1, final IntSet set2) {
		list.forEach(new IntProcessor() {
			public boolean process(int i) {
				set1.add(i);
				set2.add(i);
				return true;
			}
		});
	}

	/**
	 * Fills subclassCache with the direct edges and returns every class seen as a superclass or
	 * direct subclass, each once.
	 */
	private int[] initDirect() {
		final IntSet ret = CCreator.newIntSet(16);
		BMapIntInt subclasses = storage.subclasses;
		for (int superCl : subclasses.keys()) {
			ret.add(superCl);
			IntList subclassesDirect = subclasses.getDirect(superCl);
			copyListToSets(subclassesDirect, get(superCl), ret);
		}
		return ret.toArray();
	}

	private IntSet get(int supCl) {
		IntSet set = subclassCache.get(supCl);
		if (set == null) {
			set = CCreator.newIntSet(16);
			subclassCache.put(supCl, set);
		}
		return set;
	}

	/**
	 * Does not create entries, so a class without subclasses answers false.
	 */
	private boolean isSubclass(int supCl, int subCl) {
		IntSet subclasses = subclassCache.get(supCl);
		return (subclasses != null && subclasses.contains(subCl));
	}

	private void init() {

		if (reset) {
			subclassCache.clear();
			superclassCache.clear();
			int[] classes = initDirect();

			int len = classes.length;

			// k stays the outer loop so paths through earlier intermediates are already recorded.
			// Example: B is a direct subclass of A and C of B; at k=B, i=A, j=C the test holds and
			// C joins A's set. Work grows with the cube of the class count.
			for (int k = 0; k < len; k++) {
				for (int i = 0; i < len; i++) {
					for (int j = 0; j < len; j++) {
						int iCl = classes[i];
						int jCl = classes[j];
						int kCl = classes[k];
						if (!isSubclass(iCl, jCl) && isSubclass(iCl, kCl) && isSubclass(kCl, jCl)) {
							get(iCl).add(jCl);
						}
					}
				}
			}

			// Inverts the finished closure: each pair (super, sub) adds super to sub's set in
			// superclassCache.
			subclassCache.forEachEntry(new IntObjectProcessor<IntSet>() {
				@Override
				public boolean process(final int superCl, IntSet subCls) {
					subCls.forEach(new IntProcessor() {
						@Override
						public boolean process(int subCl) {
							IntSet set = superclassCache.get(subCl);
							if (set == null) {
								set = CCreator.newIntSet(16);
								superclassCache.put(subCl, set);
							}

							set.add(superCl);
							return true;
						}
					});
					return true;
				}
			});

			// Cleared only after both caches are built.
			reset = false;
		}

	}

	private IntSet notNull(IntSet set) {
		return (set != null) ? set : EMPTY;
	}

	public synchronized IntSet getAllSubclasses(Integer classId) {
		init();
		return notNull(subclassCache.get(classId));
	}

	public synchronized IntSet getAllSuperclassed(Integer classId) {
		init();
		return notNull(superclassCache.get(classId));
	}

	/**
	 * Unions the superclass sets of the given classes; the nested call re-enters the same monitor
	 * with the caches already built.
	 */
	public synchronized IntSet getAllSuperclasses(IntList classIds) {
		init();
		final IntSet ret = CCreator.newIntSet(16);

		final IntProcessor addAll = new IntProcessor() {
			public boolean process(int i) {
				ret.add(i);
				return true;
			}
		};

		classIds.forEach(new IntProcessor() {
			public boolean process(int cl) {
				getAllSuperclassed(cl).forEach(addAll);
				return true;
			}
		});

		return ret;
	}

}
