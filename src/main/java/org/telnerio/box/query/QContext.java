/*
 * Holds query settings shared across executions. These are a libretto Handler carrying
 * prefix-to-URI mappings, functions and the print writer, plus an optional VarTable reused between
 * runs in global-var mode. execute runs either raw text or a Query whose placeholders are first
 * bound into a new LocalContext. The static converters wrap raw results as QueryValues. The name
 * helpers translate between prefix:local and uri#local forms, and detectError extracts [line:col]
 * positions from exception messages.
 */
package org.telnerio.box.query;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.box.helper.Values;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.parser.FunctionTable;
import org.telnerio.libretto.parser.VarTable;

public class QContext {
	
	/**
	 * The callback can fire twice for one exception, once for each of the two message-parsing
	 * strategies in detectError.
	 */
	public static interface ErrorProcessor {
		void errorDetected(int line, int col);
	}

	private final Handler handler;
	
	private VarTable vars = null;
	
	public QContext() {
		handler = new Handler();
	}
	
	/**
	 * Only the handler is derived from the other context; vars starts null, so the copy begins
	 * outside global-var mode.
	 */
	public QContext(QContext ctx) {
		handler = new Handler(ctx.handler);
	}
	
	public synchronized void setPrefix(String prefix, String uri) {
		if (prefix == null) throw new IllegalArgumentException("Prefix may not be null");
		if (uri == null) throw new IllegalArgumentException("URI may not be null");
		handler.getMapping().put(prefix, uri);
	}
	
	public synchronized void setDefaultPrefix(String uri) {
		setPrefix("", uri);
	}
	
	public synchronized Map<String, String> getPrefixes() {
		return Collections.unmodifiableMap(handler.getMapping());
	}
	
	public void setPrintWriter(PrintWriter writer) {
		handler.setPrintWriter(writer);
	}
	
	public PrintWriter getPrintWriter() {
		return handler.getPrintWriter();
	}
	
	/**
	 * Example: with "ex" mapped to U, "ex:Item" becomes U#Item. With no colon, or with an empty
	 * prefix such as ":Item", the default ("") mapping is used. "ex:a:b" is rejected because its
	 * local part still contains a colon.
	 */
	public String unshortenName(String prefixedName) {
		String uri;
		String name;
		int colon = prefixedName.indexOf(':');
		if (colon==-1) {
			uri = handler.getMapping().get("");
			if (uri == null) {
				throw new IllegalNameException("Default ontology prefix is not defined ("+prefixedName+")");
			}
			name = prefixedName;
		} else {
			String prefix = prefixedName.substring(0, colon);
			uri = handler.getMapping().get(prefix);
			if (uri == null) {
				throw new IllegalNameException("Prefix "+prefix+" is not defined ("+prefixedName+")");
			}
			name = prefixedName.substring(colon+1);
		}
		if (name.isEmpty()) {
			throw new IllegalNameException("Local name is empty ("+prefixedName+")");
		}
		if (name.indexOf(':') != -1) {
			throw new IllegalNameException("Local name contains ':' symbol ("+prefixedName+")");
		}
		return uri+"#"+name;
	}
	
	/**
	 * Reverses unshortenName. The default ontology is checked first and yields a bare local name;
	 * otherwise the first mapping with an equal URI, in the map's iteration order, gives
	 * "prefix:local". Returns null if no prefix maps to the ontology.
	 */
	public String shortName(String fullName) {
		SplittedName sn = NameHelper.splitName(fullName);
		String prefix = null;
		if (sn.ontology().equals(handler.getMapping().get(""))) {
			prefix = "";
		} else {
			for (Map.Entry<String,String> entry : handler.getMapping().entrySet()) {
				if (entry.getValue().equals(sn.ontology())) {
					prefix = entry.getKey() + ":";
					break;
				}
			}
		}
		if (prefix == null) {
			return null;
		} else {
			return prefix + sn.local();
		}
	}
	
	public List<FunctionInfo> getFunctions(BoxWorker worker, String uri) {
		List<FunctionInfo> ret = new ArrayList<FunctionInfo>();
		// Appending '#' restricts matches to names directly under this URI; for example, U matches
		// U#f but not Ux#f. Names without a definition are skipped.
		uri = uri+"#";
		FunctionTable functions = handler.getFunctions();
		int size = functions.howManyNames();
		for (int t=0;t<size;t++) {
			String name = functions.getName(t);
			if (name.startsWith(uri)) {
				FunctionDef def = functions.getDefinition(t);
				if (def != null) {
					ret.add(new FunctionInfo(worker, def));
				}
			}
		}
		return ret;
	}
	
	public synchronized Query createQuery(String query) {
		return new Query(this, query);
	}
	
	/**
	 * Enabling keeps an existing table and its values; disabling drops all stored variables.
	 */
	public synchronized void setGlobalVarMode(boolean mode) {
		if (mode) {
			if (vars == null) {
				vars = new VarTable();
			}
		} else {
			vars = null;
		}
	}
	
	/**
	 * The lock only covers taking the table reference. Without global-var mode each run gets a
	 * fresh VarTable, so variables set by one query are not seen by the next.
	 */
	public Collection<Collection> execute(BoxWorker worker, String query) {
		VarTable v;
		synchronized (this) {
			v = vars;
			if (v == null) {
				v = new VarTable();
			}
		}
		return handler.execute(new LocalContext(handler, worker, v), query);
	}
	
	public Collection<Collection> execute(BoxWorker worker, Query q) {
		VarTable v;
		synchronized (this) {
			v = vars;
			if (v == null) {
				v = new VarTable();
			}
		}
		// The same LocalContext must be used for both generate and execute, because generate
		// stores the placeholder values as variables in it.
		LocalContext lc = new LocalContext(handler, worker, v);
		return handler.execute(lc, q.generate(lc));
	}
	
	/**
	 * Returns null when the variable is unknown, is not an OntCollection, or its lookup throws for
	 * any other reason.
	 */
	public Values getGlobalVar(BoxWorker worker, String name) {
		if (vars == null) {
			throw new IllegalStateException("Variable values are available only at the GlobalVarMode");
		}
		try {
			return new QueryValues(worker, (OntCollection) vars.getVarValue(vars.checkVar(name)));
		} catch (Exception e) {
			return null;
		}
	}
	
	public static List<Values> convertListValues(BoxWorker worker, Collection<Collection> res) {
		List<Values> ret = new ArrayList<Values>(res.size());
		for (Collection r : res) {
			ret.add(new QueryValues(worker, (OntCollection) r));
		}
		return ret;
	}
	
	/**
	 * Returns a view of the last result collection only. For an empty result it returns a
	 * QueryValues over null.
	 */
	public static Values convertValues(BoxWorker worker, Collection<Collection> res) {
		int size = res.size();
		int n = 0;
		for (Collection r : res) {
			if (++n == size) {
				return new QueryValues(worker, (OntCollection) r);
			}
		}
		return new QueryValues(worker, null);
	}

	/**
	 * Matches a "[digits:digits]" pair, capturing line and column.
	 */
	private final static Pattern POSITION_PATTERN = Pattern.compile("\\[(\\d+):(\\d+)\\]");
	
	public static void detectError(Exception e, ErrorProcessor processor) {
		verifyErrorLine1(e, processor);
		verifyErrorLine2(e, processor);
	}
	
	protected static void verifyErrorLine1(Exception e, ErrorProcessor processor) {
		String s = e.getMessage();
		Matcher m;
		int i;
		if (s == null) return;
		i = s.lastIndexOf('[');
		if (i == -1) return;
		s = s.substring(0, i);
		i = s.lastIndexOf('[');
		if (i == -1) return;
		s = s.substring(i);
		m = POSITION_PATTERN.matcher(s);
		if (m.find()) {
			processor.errorDetected(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		}
	}
	
	protected static void verifyErrorLine2(Exception e, ErrorProcessor processor) {
		String s = e.getMessage();
		Matcher m;
		int i;
		if (s == null) return;
		i = s.lastIndexOf('(');
		if (i == -1) return;
		s = s.substring(i);
		m = POSITION_PATTERN.matcher(s);
		if (m.find()) {
			processor.errorDetected(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		}
	}
	
}
