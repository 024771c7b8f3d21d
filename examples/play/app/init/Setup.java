package init;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.play.LibrettoInit;

/**
 * Creates, once, the example ontology with one person in the application's box (with the XML
 * ontology that the views' XML literals need), and maps the prefix "ex" and the default prefix to
 * it in the box's query context.
 */
public class Setup implements LibrettoInit {

	public static final String EX = "http://example.org/people";

	public void init(QContext ctx, BoxWorker worker) {
		ctx.setPrefix("ex", EX);
		ctx.setDefaultPrefix(EX);
		if (worker.id(EX) == null) {
			worker.qValues(ctx, "require x \"http://xml.telnerio.org/\";\n"
					+ "ontology . \"" + EX + "\";\n"
					+ "class ex:Person { ex:name[,1] { xsd:string } };\n"
					+ "ex:Person &_ { ex:name := \"Ann\" };");
		}
	}
}
