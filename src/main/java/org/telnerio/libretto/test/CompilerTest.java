/*
 * Fills an in-memory StorageBox with 1000 objects of class cl, then times the same selections made
 * two ways: through Libretto query strings and directly through the BoxWorker API. It prints each
 * result count and the elapsed milliseconds. The writes and every measurement run inside one
 * BoxClient callback on one worker, and the box is closed afterwards even if a step throws.
 */
package org.telnerio.libretto.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;

import java.util.Collection;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.WHelper;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;
import org.telnerio.storage.StorageBox;

public class CompilerTest {

	private static final String ONT = "http://test";
	private static final String CLASS = "http://test#cl";
	private static final String TPROP = "http://test#tprop";
	private static final int COUNT = 1000;

	/**
	 * Counts only the first collection of the result. The time covers context creation and
	 * execute, truncated to whole milliseconds.
	 */
	public static void testQuery(BoxWorker worker, Handler handler, String query) {
		long t1 = System.nanoTime();
		Collection<Collection> ret = handler.execute(new LocalContext(handler, worker), query);
		long t2 = System.nanoTime();
		Collection collection = ret.iterator().next();
		System.out.println(query+": "+collection.size());
		System.out.println((t2 - t1) / 1000 / 1000 + " ms");
	}

	public static void testWorkerSimple(BoxWorker worker) {
		long t1 = System.nanoTime();
		// Visits each object of the class once and keeps those whose tprop strings include "3" or
		// "4", so the list holds no duplicates.
		int[] objects = worker.objects(worker.resolve(CLASS, Entity.ONTCLASS));
		IntList res = CCreator.newIntList(16);
		int tprop = worker.resolve(TPROP, Entity.TPROPERTY);
		for (int object : objects) {
			String[] values = worker.strings(object, tprop);
			if(RHelper.contains(values, "3") || RHelper.contains(values, "4"))
				res.add(object);
		}
		long t2 = System.nanoTime();
		System.out.println("worker (simple): "+res.size());
		System.out.println((t2 - t1) / 1000 / 1000 + " ms");
	}

	public static void testWorkerFast(BoxWorker worker) {
		long t1 = System.nanoTime();
		int tprop = worker.resolve(TPROP, Entity.TPROPERTY);
		// With main's data each lookup finds 20 objects (v=2,3 for "3"; v=3,4 for "4"). The set
		// drops the 10 objects with v=3 that both lookups return, leaving 30.
		int[] set1 = worker.owners(tprop, "3");
		int[] set2 = worker.owners(tprop, "4");
		IntSet res = CCreator.newIntSet(set1.length+set2.length);
		res.addAll(set1);
		res.addAll(set2);
		long t2 = System.nanoTime();
		System.out.println("worker (fast): "+res.size());
		System.out.println((t2 - t1) / 1000 / 1000 + " ms");
	}

	public static void main(String[] args) {
		Box box = new StorageBox();
		try {
			box.client(new BoxClient<Object>() {
				@Override
				public Object process(BoxWorker worker) throws Exception {
					BoxWriter writer = worker.write();
					int ontology = writer.newOntology(ONT);
					WHelper.ontclass(worker, CLASS).tprop(TPROP, null);
					for (int t = 0; t < COUNT; t++) {
						// Each object stores v and v+1 with v = t % 100, so every v from 0 to 99
						// occurs ten times; for example, t=203 stores 3 and 4.
						int v = t % 100;
						WHelper.object(worker, ontology, CLASS).addInt(TPROP, v).addInt(TPROP, v+1);
					}
					Handler handler = new Handler();
					// Maps the default prefix to the test ontology so the queries can name cl and
					// tprop without a prefix.
					handler.getMapping().put("", ONT);
					// Each measurement runs twice in a row. With this data the 3-or-4 selections
					// cover 30 objects and tprop=1 covers 20 (v=0 or 1).
					testQuery(worker, handler, "cl[tprop=(3,4)];");
					testQuery(worker, handler, "cl[tprop=(3,4)];");
					testQuery(worker, handler, "cl[tprop=3 or tprop=4];");
					testQuery(worker, handler, "cl[tprop=3 or tprop=4];");
					testWorkerSimple(worker);
					testWorkerSimple(worker);
					testWorkerFast(worker);
					testWorkerFast(worker);
					testQuery(worker, handler, "cl[tprop];");
					testQuery(worker, handler, "cl[tprop];");
					testQuery(worker, handler, "cl[tprop=1];");
					testQuery(worker, handler, "cl[tprop=1];");
					testQuery(worker, handler, "cl[not tprop=1];");
					testQuery(worker, handler, "cl[not tprop=1];");
					return null;
				}
			});
		} finally {
			box.close();
		}
	}

}
