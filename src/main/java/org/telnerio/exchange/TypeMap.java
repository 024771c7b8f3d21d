package org.telnerio.exchange;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class TypeMap {
	private static final Logger logger = Logger.getLogger(TypeMap.class.getName());

	/**
	 * Maps XML Schema datatype IRIs to telnerio types. Float becomes double, both date and dateTime
	 * become date, and integer becomes int. The telnerio float is also turned into double.
	 */
	private static final Map<String, String> schema = new HashMap<String, String>();

	static {
		Map<String, String> s = schema;
		s.put("http://www.w3.org/2001/XMLSchema#boolean", "http://telnerio.org/#boolean");
		s.put("http://www.w3.org/2001/XMLSchema#date", "http://telnerio.org/#date");
		s.put("http://www.w3.org/2001/XMLSchema#dateTime", "http://telnerio.org/#date");
		s.put("http://www.w3.org/2001/XMLSchema#double", "http://telnerio.org/#double");
		s.put("http://www.w3.org/2001/XMLSchema#float", "http://telnerio.org/#double");
		s.put("http://telnerio.org/#float", "http://telnerio.org/#double");
		s.put("http://www.w3.org/2001/XMLSchema#int", "http://telnerio.org/#int");
		s.put("http://www.w3.org/2001/XMLSchema#integer", "http://telnerio.org/#int");
		s.put("http://www.w3.org/2001/XMLSchema#long", "http://telnerio.org/#long");
		s.put("http://www.w3.org/2001/XMLSchema#string", "http://telnerio.org/#string");
	}

	public static String type(String name) {
		String r = schema.get(name);
		if (r != null) {
			// Every remapped range is logged as a warning.
			logger.warning("Range changed: " + name + " -> " + r);
			return r;
		}
		// Any other XML Schema type is rejected. Names outside XML Schema pass through unchanged,
		// for example the telnerio int type returns itself.
		if (name.startsWith("http://www.w3.org/2001/XMLSchema"))
			throw new IllegalArgumentException("Unsupported type: " + name);
		return name;
	}
}
