package org.telnerio.play;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;

/**
 * Use this interface to initialize ontology and data in this app.
 */
public interface LibrettoInit {

	/**
	 * Initialize this application.
	 * @param ctx context
	 * @param w worker
	 */
	void init(QContext ctx, BoxWorker w);

}
