package jobs;

import org.telnerio.box.BoxWorker;
import org.telnerio.play.LibrettoController;
import org.telnerio.play.data.Global;

import play.jobs.Job;
import play.jobs.OnApplicationStart;

/**
 * Creates, once, the example ontology with one person in the application's box (with the XML
 * ontology that the views' XML literals need), and maps the prefix "ex" to it in the box's query
 * context.
 */
@OnApplicationStart
public class Setup extends Job {

	public static final String EX = "http://example.org/people";

	@Override
	public void doJob() {
		LibrettoController.ctx().setPrefix("ex", EX);
		BoxWorker worker = Global.initBox(LibrettoController.DEFAULT_KEY).box.work();
		try {
			if (worker.id(EX) == null) {
				worker.qValues(LibrettoController.ctx(), "require x \"http://xml.telnerio.org/\";\n"
						+ "ontology . \"" + EX + "\";\n"
						+ "class ex:Person { ex:name[,1] { xsd:string } };\n"
						+ "ex:Person &_ { ex:name := \"Ann\" };");
				worker.commit();
			}
		} finally {
			worker.close();
		}
	}
}
