/*
 * Runs the query "**" against a new StorageBox with no prefix mapping and prints every result
 * collection, each preceded by a "!!!!" separator line.
 */
package org.telnerio.libretto.test;

import java.util.Collection;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;
import org.telnerio.storage.StorageBox;

public class SimpleTest {

	public static void main(String[] args) {
		Box box = new StorageBox();
		try {
			BoxWorker worker = box.work();
			try {
				Handler handler = new Handler();
				Collection<Collection> res = handler.execute(new LocalContext(handler, worker), "**");
				for (Collection re : res) {
					System.out.println("!!!!");
					for (Object o : re) {
						System.out.println(o);
					}
				}
			} finally {
				// The worker and then the box are closed in finally blocks, even if the query
				// throws.
				worker.close();
			}
		} finally {
			box.close();
		}
	}

}
