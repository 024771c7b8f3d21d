package org.telnerio.play.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.fast.box.FastBox;
import org.telnerio.libretto.function.FunctionType;
import org.telnerio.libretto.function.ModelFuncs;
import org.telnerio.play.LibrettoInit;
import org.telnerio.play.view.CFunction;

import play.Play;

/**
 * Holds, for the whole JVM, one disk box and one QContext per key (the key is the box's
 * directory), and for each request thread one worker per key.
 */
public class Global {

	/**
	 * The box and the query context of one key.
	 */
	public static class BoxData {
		public final Box box;
		public final QContext ctx;

		BoxData(Box box, QContext ctx) {
			this.box = box;
			this.ctx = ctx;
		}
	}

	/**
	 * The "c" object (template variables) of the page being rendered on this thread.
	 */
	public static final ThreadLocal<Integer> cVar = new ThreadLocal<Integer>();

	static {
		// The views reach c through the built-in p:c() (p = http://play.telnerio.org/).
		ModelFuncs.addBuiltin(CFunction.NAME, true, FunctionType.readType(0, "0|*"), new CFunction());
	}

	private static final Map<String, BoxData> boxes = new HashMap<String, BoxData>();

	/**
	 * The workers of this thread by key.
	 */
	private static final ThreadLocal<Map<String, BoxWorker>> workers = new ThreadLocal<Map<String, BoxWorker>>() {
		@Override
		protected Map<String, BoxWorker> initialValue() {
			return new HashMap<String, BoxWorker>();
		}
	};

	/**
	 * Opens the box of the key on the first call and then runs, once, each LibrettoInit class of
	 * the running application (none outside one) with its context and one write worker, which is
	 * committed; later calls return the same box.
	 */
	public static synchronized BoxData initBox(String key) {
		BoxData data = boxes.get(key);
		if (data == null) {
			final BoxData opened = new BoxData(new FastBox(new File(key)), new QContext());
			boxes.put(key, opened);
			if (Play.classloader != null) {
				opened.box.client(new BoxClient<Object>() {
					@Override
					public Object process(BoxWorker worker) throws Exception {
						for (Class<?> cls : Play.classloader.getAssignableClasses(LibrettoInit.class)) {
							((LibrettoInit) cls.newInstance()).init(opened.ctx, worker);
						}
						return null;
					}
				});
			}
			data = opened;
		}
		return data;
	}

	/**
	 * The same worker for the same key on this thread until closeWorkers. The first call decides
	 * whether it is read-only.
	 */
	public static BoxWorker worker(String key, boolean readOnly) {
		Map<String, BoxWorker> map = workers.get();
		BoxWorker worker = map.get(key);
		if (worker == null) {
			Box box = initBox(key).box;
			worker = readOnly ? box.workRO() : box.work();
			map.put(key, worker);
		}
		return worker;
	}

	/**
	 * Commits every worker of this thread (a read-only one has nothing to commit); they stay open.
	 */
	public static void commitWorkers() {
		for (BoxWorker worker : workers.get().values()) {
			worker.commit();
		}
	}

	/**
	 * Closes every worker of this thread (uncommitted writes are rolled back) and forgets them,
	 * even if a close throws.
	 */
	public static void closeWorkers() {
		Map<String, BoxWorker> map = workers.get();
		try {
			for (BoxWorker worker : map.values()) {
				worker.close();
			}
		} finally {
			map.clear();
		}
	}
}
