/*
 * Opens a FastBox stored on disk, then reads plankton.bxq as UTF-8 and runs each line as a
 * Libretto query. For each query it prints the query, the size of its first result collection and
 * the time taken. The reader, worker and box are closed in nested finally blocks, innermost first.
 */
package org.telnerio.libretto.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.fast.box.FastBox;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;

public class PlanktonTest {

	public static void main(String[] args) throws IOException, UnsupportedEncodingException {
		Box box = new FastBox(new File("onto\\plankton"));
		try {
			BoxWorker worker = box.work();
			try {
				// Map the default prefix to the first ontology that has objects
				Handler handler = new Handler();
				// If no ontology has objects, the default prefix stays unmapped.
				int[] onts = worker.ontologies();
				for (int ont : onts) {
					if(worker.objects(ont).length>0) {
						String uri = worker.name(ont);
						handler.getMapping().put("", uri);
						break;
					}
				}
				BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream(new File("plankton.bxq")), "utf8") );
				try {
					String s;
					while((s = reader.readLine())!=null) {
						try {
							System.out.println("Query: "+s);
							long t1 = System.nanoTime();
							Collection<Collection> cc = handler.execute(new LocalContext(handler, worker), s);
							long t2 = System.nanoTime();
							System.out.println("Size: "+cc.iterator().next().size());
							System.out.println("Time: "+((t2-t1)/1000/1000)+" ms");
						} catch (Exception e) {
							System.out.println("Error: "+e);
						}
					}
				} finally {
					reader.close();
				}
			} finally {
				worker.close();
			}
		} finally {
			box.close();
		}
	}

}
