package org.telnerio.fast.box;

import java.io.File;

import org.telnerio.box.BoxWorker;

/**
 * Child process for the disk box tests. "commit DIR": commits two transactions, rolls one back
 * and ends without closing the box. "hold DIR": keeps the box open until its input ends.
 */
public class JournalChild {

	public static void main(String[] args) throws Exception {
		FastBox box = new FastBox(new File(args[1]));
		if (args[0].equals("hold")) {
			System.out.println("open");
			System.out.flush();
			while (System.in.read() != -1) {
				// wait for the parent to close our input
			}
			box.close();
			return;
		}
		BoxData.fill(box);
		BoxWorker w = box.work();
		w.write().newObject(BoxData.O + "#rolledBack");
		w.rollback();
		w.write().newObject(BoxData.O + "#later");
		w.commit();
		w.close();
		System.out.println(BoxData.print(box));
		// no box.close(): the process ends with the journal not yet folded into a dump
	}
}
