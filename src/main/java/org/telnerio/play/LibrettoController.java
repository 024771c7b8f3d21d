/*
 * Gives Play controllers static Libretto helpers: per-key query contexts and workers obtained from
 * Global, shorthand queries, and page rendering. The q-helpers build a QQuery from the query text
 * and data and run it on the current request's worker. Rendering commits and closes the request's
 * workers and opens a separate worker for the template, closing it afterwards. The page data comes
 * from a CGen once that worker is open.
 */
package org.telnerio.play;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.play.data.Control;
import org.telnerio.play.data.Global;
import org.telnerio.play.data.QQuery;
import org.telnerio.play.var.LTTData;
import org.telnerio.play.view.Renderer;

import play.Play;
import play.mvc.Controller;
import play.mvc.Http;

public class LibrettoController extends Controller {

	public static Logger logger = Logger.getLogger( LibrettoController.class.getName() );

	/**
	 * Absolute path of the application's libretto location. It serves as the key for the default
	 * box, context and workers in Global.
	 */
	public static final String DEFAULT_KEY = Play.getFile("/libretto").getAbsolutePath();
	public static final String PLAY_ONTOLOGY = "http://play.telnerio.org/";
	public static final String SESSION_CLASS = PLAY_ONTOLOGY+"#Session";
	public static final String SESSION_ID = "sessionId";
	public static final String SESSION_ID_PROP = PLAY_ONTOLOGY+"#"+SESSION_ID;
	public static final String SESSION_TIME_PROP = PLAY_ONTOLOGY+"#sessionTime";

	public static QContext ctx() {
		return ctx(DEFAULT_KEY);
	}

	public static QContext ctx(String key) {
		return Global.initBox(key).ctx;
	}

	public static BoxWorker worker() {
		return worker(DEFAULT_KEY);
	}

	public static BoxWorker worker(String key) {
		// The worker is requested as read-only exactly when the current action method carries the
		// ReadOnly annotation.
		return Global.worker(key, getActionAnnotation(ReadOnly.class)!=null);
	}

	public static List<Values> q(String query, Object... data) {
		return worker().q(ctx(), new QQuery(ctx(), query, data).q());
	}

	public static Values qValues(String query, Object... data) {
		return worker().qValues(ctx(), new QQuery(ctx(), query, data).q());
	}

	public static List<String> qStrings(String query, Object... data) {
		return worker().qStrings(ctx(), new QQuery(ctx(), query, data).q());
	}

	public static List<Integer> qObjects(String query, Object... data) {
		return worker().qObjects(ctx(), new QQuery(ctx(), query, data).q());
	}

	public static Integer qObject(String query, Object... data) {
		return worker().qObject(ctx(), new QQuery(ctx(), query, data).q());
	}

	protected static void commitWorkers() {
		Global.commitWorkers();
	}
	protected static void closeWorkers() {
		Global.closeWorkers();
	}

	protected static void renderLibrettoPage(LTTData vars) {
		renderLibrettoPage(DEFAULT_KEY, vars);
	}

	protected static void renderLibrettoPage(int c) {
		renderLibrettoPage(DEFAULT_KEY, c);
	}

	protected static void renderLibrettoPage(String key, int c) {
		renderLibrettoPage(key, new CGen() {
			@Override
			public int genC(BoxWorker worker) {
				return c;
			}
		});
	}

	protected static void renderLibrettoPage(String key, final LTTData vars) {
		renderLibrettoPage(key, new CGen() {
			public int genC(BoxWorker worker) {
				return vars.createC(worker);
			}
		});
	}

	protected static void renderLibrettoPage(String key, CGen gen) {
		// Workers handed out earlier in the request are committed and closed before the rendering
		// worker is opened.
		commitWorkers();
		closeWorkers();
		BoxWorker worker = Global.initBox(key).box.work();
		try {
			String action = Http.Request.current().action;
			Renderer.renderTemplate(worker, new QContext(ctx(key)), action, gen.genC(worker));
		} finally {
			worker.close();
		}
	}

	public static void renderLibretto(Object... args) {
		renderLibrettoK(DEFAULT_KEY, args);
	}

	public static void renderLibrettoK(String key, Object... args) {
		renderLibrettoPage(key, new LTTData(args));
	}

	protected static void doQuery(String key, File file) {
		// Runs the controller file to get Values and creates a C id from them. That id is removed
		// in finally, so it is dropped even when rendering ends by throwing.
		Values values = Control.runController(ctx(key), worker(key), file);
		int c = Control.createC(worker(key), values);
		try {
			renderLibrettoPage(key, c);
		} finally {
			Control.removeC(key, c);
		}
	}

	protected static void doQuery(File file) {
		doQuery(DEFAULT_KEY, file);
	}

	/**
	 * Defers producing the C id until renderLibrettoPage has opened its own worker, so LTTData
	 * builds it with the rendering worker.
	 */
	protected static interface CGen {
		int genC(BoxWorker worker);
	}

}
