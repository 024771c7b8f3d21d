package org.telnerio.play.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

public class QQueryTest {

	/**
	 * data[i] binds the i-th ?: a String as a string, an Integer or int[] as object ids, a List by
	 * its first element; other types are refused.
	 */
	@Test
	public void bindsEachValueByItsType() {
		StorageBox box = new StorageBox();
		BoxWorker worker = box.work();
		try {
			QContext ctx = new QContext();
			int a = worker.write().newLWObject();
			int b = worker.write().newLWObject();
			Values v = worker.qValues(ctx, new QQuery(ctx, "?; ?", a, "x").q());
			assertFalse(v.isObject());
			assertEquals("x", v.string());
			v = worker.qValues(ctx, new QQuery(ctx, "?", a).q());
			assertTrue(v.isObject());
			assertEquals(Arrays.asList(a), v.objects());
			assertEquals(Arrays.asList(a, b), worker.qValues(ctx, new QQuery(ctx, "?", new int[] {a, b}).q()).objects());
			assertEquals(Arrays.asList(b), worker.qValues(ctx, new QQuery(ctx, "?", Arrays.asList(b)).q()).objects());
			assertEquals(Arrays.asList("y", "z"), worker.qValues(ctx, new QQuery(ctx, "?", Arrays.asList("y", "z")).q()).strings());
			v = worker.qValues(ctx, new QQuery(ctx, "?", Collections.emptyList()).q());
			assertTrue(v.isObject() && v.isEmpty());
			try {
				new QQuery(ctx, "?", 1.5);
				fail();
			} catch (IllegalArgumentException e) {
				// only String, Integer, int[] and List are bound
			}
		} finally {
			worker.close();
			box.close();
		}
	}
}
