package org.telnerio.play.data;

import java.io.File;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.play.var.ObjectsVar;
import org.telnerio.play.var.StringsVar;
import org.telnerio.play.var.TemplateVar;
import org.telnerio.play.view.LibrettoTemplate;

import play.exceptions.TemplateExecutionException;
import play.exceptions.TemplateNotFoundException;
import play.mvc.results.Result;
import play.vfs.VirtualFile;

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
	 * Runs the file on a copy of ctx, so that its prefixes and definitions stay in it. A Play
	 * Result (a redirect, say) passes through; an error with a [line:col] becomes Play's template
	 * error at that line.
	 */
	public static Values runController(QContext ctx, BoxWorker worker, File file) {
		if (!file.isFile()) {
			throw new TemplateNotFoundException(file.getPath());
		}
		final LibrettoTemplate template = new LibrettoTemplate(VirtualFile.open(file));
		try {
			return worker.qValues(new QContext(ctx), template.source);
		} catch (Result result) {
			throw result;
		} catch (final RuntimeException e) {
			if (e.getMessage() != null) {
				QContext.detectError(e, new QContext.ErrorProcessor() {
					@Override
					public void errorDetected(int line, int col) {
						throw new TemplateExecutionException(template, line, e.getMessage(), e);
					}
				});
			}
			throw e;
		}
	}

	/**
	 * A new lightweight object holding the values under the key RESULT (object values as an
	 * o-key, others as a t-key), locked like the one LTTData creates.
	 */
	public static int createC(BoxWorker worker, Values values) {
		int c = worker.write().newLWObject();
		TemplateVar var = values.isObject() ? new ObjectsVar(values.objects()) : new StringsVar(values.strings());
		var.setKey(worker, c, RESULT);
		worker.write().annotate(c, "http://telnerio.org/#Lock", "http://telnerio.org/#Lock");
		return c;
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
