package org.telnerio.play.data;

import java.io.File;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.play.var.LTTData;
import org.telnerio.play.view.Renderer;

import play.Play;

/**
 * Runs a controller program (app/controllers/&lt;Dir&gt;/&lt;name&gt;.ltt) and keeps its result in the
 * "c" object that the views read.
 */
public class Control {

	/**
	 * The key of c that holds the controller program's result.
	 */
	public static final String RESULT = "result";

	/**
	 * Runs the file on a copy of ctx, so that its prefixes and definitions stay in it, as
	 * Renderer runs a view but letting a Play Result (a redirect, say) pass through.
	 */
	public static Values runController(QContext ctx, BoxWorker worker, File file) {
		String path = "/" + Play.applicationPath.toURI().relativize(file.toURI()).getPath();
		return Renderer.run(new QContext(ctx), worker, path, false, true);
	}

	/**
	 * A locked lightweight object holding the values under the key RESULT, made by LTTData.
	 */
	public static int createC(BoxWorker worker, Values values) {
		LTTData data = new LTTData();
		if (values.isObject()) {
			data.putObjects(RESULT, values.objects());
		} else {
			data.putStrings(RESULT, values.strings());
		}
		return data.createC(worker);
	}

	/**
	 * Deletes c with a worker of its own: by now the request's workers are closed.
	 */
	public static void removeC(String key, int c) {
		BoxWorker worker = Global.initBox(key).box.work();
		try {
			worker.write().delete(c);
			worker.commit();
		} finally {
			worker.close();
		}
	}
}
