/*
 * Builds a read-only-style description of a function definition, all computed in the constructor.
 * The function's full name is split into an ontology URI and a local part. Each FunctionType
 * becomes one signature, a list of FunctionParam built from the parameter name, whether its
 * cardinality is T.COLLECTION_WISE, and its type id converted to a name by the worker. The getters
 * return the stored list itself, not a copy.
 */
package org.telnerio.box.query;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.libretto.T;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.function.FunctionType;

public class FunctionInfo {
	
	private final String uri;
	private final String local;
	private final List<List<FunctionParam>> signatures = new ArrayList<List<FunctionParam>>();
	private final boolean collectionWise;
	
	public FunctionInfo(BoxWorker worker, FunctionDef def) {
		SplittedName sn = NameHelper.splitName(def.getName());
		uri = sn.ontology();
		local = sn.local();
		collectionWise = def.isCollectionWise();
		for (FunctionType type : def.getTypes()) {
			int arity = type.getArity();
			List<FunctionParam> params = new ArrayList<FunctionParam>(arity);
			// There is one parameter per position from 0 to arity-1, so an arity of 0 adds an
			// empty signature.
			for (int t=0; t<arity; t++) {
				int typeId = type.getType(worker, t);
				params.add(new FunctionParam(
						type.getName(t),
						type.getCard(t) == T.COLLECTION_WISE,
						worker.name(typeId)
					));
			}
			signatures.add(params);
		}
	}

	public String getUri() {
		return uri;
	}

	public String getLocal() {
		return local;
	}

	public List<List<FunctionParam>> getSignatures() {
		return signatures;
	}

	public boolean isCollectionWise() {
		return collectionWise;
	}

}
