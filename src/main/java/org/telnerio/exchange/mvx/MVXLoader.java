/*
 * Loads a backup XML document into a BoxWorker in three separate passes, and each pass reparses a
 * fresh stream from the root element. Pass 1 creates ontologies, types and classes with their
 * annotations, and it also handles require elements and project-level annotations. Pass 2 links
 * superclasses and creates objects and properties with domain, range and cardinality. Pass 3
 * attaches object and text values. The passes must run in this order, because later ones look up
 * by name the ids that earlier ones created through id or resolve. Any failure is rethrown as the
 * unchecked ParseException, with the parser position added once a parser exists.
 */
package org.telnerio.exchange.mvx;

import com.teacode.util.Base64;
import com.teacode.util.StringCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.TypeMap;
import org.telnerio.exchange.mvx.xml.XMLPullParser;

public class MVXLoader {
	private final static Logger logger = Logger.getLogger(MVXLoader.class.getName());

	/**
	 * The one-argument constructor covers failures while the parser is being built, when there is
	 * no position to report.
	 */
	public static class ParseException extends RuntimeException {
		public ParseException(Throwable tr, XMLPullParser xpp) {
			super(tr.toString() + "\n(" + xpp.getPosition() + ')', tr);
		}

		public ParseException(Throwable tr) {
			super(tr);
		}
	}

	private static void unknownTag(String name) {
		logger.warning("unknown tag: " + name);
	}

	/**
	 * Root children other than ontology, require and annotations are logged and skipped whole.
	 * Project annotations are put into the given map, not written to the box.
	 */
	public static void loadBackupStep1(InputStream in, BoxWorker worker, Map<String, String> project, ProgressListener listener, OntologyProcessor ontologyProcessor) {
		logger.info("step1");
		XMLPullParser xpp;
		try {
			xpp = new XMLPullParser(in);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		try {
			xpp.startTag("ontobase", "telnerio");
			while (true) {
				String tag = xpp.startAnyTag("ontobase", "telnerio");
				if (tag == null) {
					break;
				}
				if (tag.equals("ontology")) {
					startOntologyStep1(xpp, worker, listener, ontologyProcessor);
				} else if (tag.equals("require")) {
					loadRequire(xpp, worker, ontologyProcessor);
				} else if (tag.equals("annotations")) {
					loadAnnoAll(xpp, project, tag);
				} else {
					unknownTag(tag);
					xpp.endTag(tag);
				}
			}
		} catch (Exception e) {
			throw new ParseException(e, xpp);
		}
	}

	/**
	 * Writes nothing. It only collects the uri attribute of each ontology and require element. The
	 * endTag call skips each child's contents, so nested elements never reach this loop.
	 */
	public static void ontologies(InputStream in, Ontologies ret) {
		logger.info("extracting ontology info");
		XMLPullParser xpp;
		try {
			xpp = new XMLPullParser(in);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		try {
			xpp.startTag("ontobase", "telnerio");
			while (true) {
				String tag = xpp.startAnyTag("ontobase", "telnerio");
				if (tag == null) {
					break;
				}
				if (tag.equals("ontology")) {
					ret.ontologies().add(xpp.getAttribute("uri"));
				} else if (tag.equals("require")) {
					ret.requires().add(xpp.getAttribute("uri"));
				}
				xpp.endTag(tag);
			}
		} catch (Exception e) {
			throw new ParseException(e, xpp);
		}
	}

	/**
	 * The base64 attribute wins over value and is decoded as UTF-8. The method returns null when
	 * both attributes are missing.
	 */
	private static String getValue(XMLPullParser xpp) throws IOException {
		String b64 = xpp.getAttribute("base64", null);
		if (b64 != null) {
			return new String(Base64.decode(b64), "UTF-8");
		}
		return xpp.getAttribute("value", null);
	}

	private static void loadRequire(XMLPullParser xpp, BoxWorker worker, OntologyProcessor ontologyProcessor) throws Exception {
		ontologyProcessor.loadRequired(worker, xpp.getAttribute("uri"));
		xpp.endTag("require");
	}

	private static void loadAnno(XMLPullParser xpp, Map<String, String> anno) throws Exception {
		String name = xpp.getAttribute("name");
		String v = getValue(xpp);
		if (v == null) {
			logger.warning("skipped null value of annotation " + name);
		} else {
			anno.put(name, v);
		}
	}

	/**
	 * A maximum cardinality annotation with value -1 is dropped, so it never reaches the writer.
	 */
	private static void loadAnno(XMLPullParser xpp, BoxWriter writer, int anno) throws Exception {
		String name = xpp.getAttribute("name");
		String v = getValue(xpp);
		if (v == null) {
			logger.warning("skipped null value of annotation " + name);
		} else if (name.equals("http://telnerio.org/#maxcard") && v.equals("-1")) {
			logger.warning("skipped -1 max cardinality ");
		} else {
			writer.annotate(anno, xpp.getAttribute("name"), v);
		}
	}

	/**
	 * startAnyTag returns null once the closing endTag is reached, and that closing tag is
	 * consumed there. Children other than annotation are skipped through endTag.
	 */
	private static void loadAnnoAll(XMLPullParser xpp, Map<String, String> entity, String endTag) throws Exception {
		while (true) {
			String t = xpp.startAnyTag(endTag);
			if (t == null) {
				break;
			}
			if (t.equals("annotation")) {
				loadAnno(xpp, entity);
			}
			xpp.endTag(t);
		}
	}

	private static void loadAnnoAll(XMLPullParser xpp, BoxWriter writer, int entity, String endTag) throws Exception {
		while (true) {
			String t = xpp.startAnyTag(endTag);
			if (t == null) {
				break;
			}
			if (t.equals("annotation")) {
				loadAnno(xpp, writer, entity);
			}
			xpp.endTag(t);
		}
	}

	/**
	 * A skipped ontology has its whole element consumed here, so callers can just return and the
	 * outer loop stays aligned.
	 */
	private static boolean skipOntology(XMLPullParser xpp, String uri) throws Exception {
		// system ontologies and ontologies marked as bad are not imported
		if (uri.equals("http://www.w3.org/2001/XMLSchema") || uri.equals("http://telnerio.org/") || uri.equals("http://xml.telnerio.org/")) {
			logger.warning("Skipped " + uri + " ontology");
			xpp.endTag("ontology");
			return true;
		} else if (N.isBadOntology(uri)) {
			logger.warning("Skipped " + uri + " ontology as bad");
			xpp.endTag("ontology");
			return true;
		}
		return false;
	}

	/**
	 * preloadOntology runs before the entity check. An ontology it makes available is then reused
	 * by id, not created again.
	 */
	private static void startOntologyStep1(XMLPullParser xpp, BoxWorker worker, ProgressListener listener, OntologyProcessor ontologyProcessor) throws Exception {

		BoxWriter writer = worker.write();
		String uri = xpp.getAttribute("uri");

		String action = "1/3. Загружаем " + uri;
		listener.nextStep(action);

		if (skipOntology(xpp, uri)) {
			return;
		}

		int ont;
		ontologyProcessor.preloadOntology(worker, uri);
		if (worker.entity(uri) == Entity.ONTOLOGY) {
			ont = worker.id(uri);
		} else {
			ont = writer.newOntology(uri);
		}

		while (true) {
			String tag = xpp.startAnyTag("ontology");
			if (tag == null) {
				break;
			} else if (tag.equals("annotation")) {
				loadAnno(xpp, writer, ont);
				xpp.endTag(tag);
			} else if (tag.equals("type")) {
				// Types are always created anew, and loadAnnoAll then reads their annotations up
				// to the closing type tag.
				int type = writer.newType(uri + "#" + xpp.getAttribute("name"));
				loadAnnoAll(xpp, writer, type, tag);
			} else if (tag.equals("ontclass")) {
				String fullName = uri + '#' + xpp.getAttribute("name");
				int cl;
				// An existing class is reused only if it is already an ONTCLASS and its name has
				// one of the listed map prefixes or is the map root class. Every other name goes
				// through newClass.
				if (worker.entity(fullName) == Entity.ONTCLASS && (fullName.startsWith("http://telnerio.org/map#tcl-") || fullName.startsWith("http://telnerio.org/map#ocl-") || fullName.equals("http://telnerio.org/map#Map"))) {
					cl = worker.id(fullName);
				} else {
					cl = writer.newClass(fullName);
				}
				loadAnnoAll(xpp, writer, cl, tag);
			} else {
				// Objects and properties are skipped in this pass, because passes 2 and 3 handle
				// them.
				xpp.endTag(tag);
			}
		}
	}

	public static void loadBackupStep2(InputStream in, BoxWorker worker, ProgressListener listener) {
		logger.info("step2");
		XMLPullParser xpp;
		try {
			xpp = new XMLPullParser(in);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		try {
			xpp.startTag("ontobase", "telnerio");
			while (true) {
				String tag = xpp.startAnyTag("ontobase", "telnerio");
				if (tag == null) {
					break;
				}
				if (tag.equals("ontology")) {
					startOntologyStep2(xpp, worker, listener);
				} else {
					xpp.endTag(tag);
				}
			}
		} catch (Exception e) {
			throw new ParseException(e, xpp);
		}
	}

	private static void startOntologyStep2(XMLPullParser xpp, BoxWorker worker, ProgressListener listener) throws Exception{
		BoxWriter writer = worker.write();

		String uri = xpp.getAttribute("uri");

		String action = "2/3. Загружаем " + uri;
		listener.nextStep(action);

		if (skipOntology(xpp, uri)) {
			return;
		}

		// The label lets the nested loops restart the outer loop directly. The nested startAnyTag
		// has already consumed the closing tag, so no endTag is owed.
		l1:
		while (true) {
			String tag = xpp.startAnyTag("ontology");
			if (tag == null) {
				break;
			} else if (tag.equals("ontclass")) {
				// The class must exist from pass 1, because id is looked up by its full name.
				int cl = worker.id(uri + '#' + xpp.getAttribute("name"));
				while (true) {
					String t = xpp.startAnyTag("ontclass");
					if (t == null) {
						continue l1;
					} else if (t.equals("superClass")) {
						// The superclass name is resolved as given, so it may belong to another
						// ontology, as long as that ontology was loaded in pass 1.
						int superClass = worker.resolve(xpp.getAttribute("name"), Entity.ONTCLASS);
						writer.addSubclass(superClass, cl);
					}
					xpp.endTag(t);
				}
			} else if (tag.equals("ontobject")) {
				// Annotations on objects are only logged. Pass 3 reads this element again for its
				// values.
				String fn = uri + '#' + xpp.getAttribute("name");
				List<String> objClasses = new ArrayList<>();
				while (true) {
					String t = xpp.startAnyTag("ontobject");
					if (t == null) {
						break;
					} else if (t.equals("objectClass")) {
						objClasses.add(xpp.getAttribute("name"));
					} else if (t.equals("annotation")) {
						logger.warning("Skipped " + xpp.getAttribute("name") + " annotation for the " + fn + " object.");
					}
					xpp.endTag(t);
				}

				// an object is skipped only when all of its classes are bad
				boolean badObject = !objClasses.isEmpty();
				for (String clName : objClasses) {
					if (!N.isBadEntity(clName)) {
						badObject = false;
						break;
					}
				}
				// If the classes are A (bad) and B (good), B clears the flag and the object is
				// created with both classes. An object with no classes is created with none.
				if (!badObject) {
					int obj = writer.newObject(fn);
					for (String clName : objClasses) {
						writer.addObjectClass(obj, worker.resolve(clName, Entity.ONTCLASS));
					}
				}
			} else if (tag.equals("tproperty")) {
				String fullName = uri + '#' + xpp.getAttribute("name");
				int tprop;
				// Only map properties that already exist as TPROPERTY are reused, and reused ones
				// keep their domain, range and cardinality.
				if (worker.entity(fullName) == Entity.TPROPERTY && fullName.startsWith("http://telnerio.org/map#tprop-")) {
					tprop = worker.id(fullName);
				} else {
					// Every attribute is optional. A cardinality that is not an integer makes
					// parseInt throw, which surfaces as ParseException.
					Integer domainClass = null, rangeType = null;
					Integer minCard = null, maxCard = null;
					String domain = xpp.getAttribute("domainClass", null);
					String range = xpp.getAttribute("rangeType", null);
					String min = xpp.getAttribute("minCard", null);
					String max = xpp.getAttribute("maxCard", null);

					if (domain != null) {
						domainClass = worker.resolve(domain, Entity.ONTCLASS);
					}
					if (range != null) {
						// The range attribute passes through TypeMap.type before it is resolved as
						// a TYPE, so the stored name can differ from the resolved one.
						rangeType = worker.resolve(TypeMap.type(range), Entity.TYPE);
					}
					if (min != null) {
						minCard = Integer.parseInt(min);
					}
					if (max != null) {
						maxCard = Integer.parseInt(max);
					}

					tprop = writer.newTProperty(fullName);
					if (domainClass != null) {
						writer.setDomain(tprop, domainClass);
					}
					if (rangeType != null) {
						writer.setRange(tprop, rangeType);
					}
					if (minCard != null) {
						writer.annotate(tprop, "http://telnerio.org/#mincard", minCard.toString());
					}
					if (maxCard != null) {
						writer.annotate(tprop, "http://telnerio.org/#maxcard", maxCard.toString());
					}
				}
				// Annotations are read for reused and new properties alike. A maxcard of -1 among
				// them is dropped by loadAnno.
				loadAnnoAll(xpp, writer, tprop, tag);
			} else if (tag.equals("oproperty")) {
				String fullName = uri + '#' + xpp.getAttribute("name");
				int oprop;
				// Same reuse rule as for text properties, but for OPROPERTY and the
				// object-property map prefix.
				if (worker.entity(fullName) == Entity.OPROPERTY && fullName.startsWith("http://telnerio.org/map#oprop-")) {
					oprop = worker.id(fullName);
				} else {
					Integer domainClass = null, rangeClass = null;
					Integer minCard = null, maxCard = null;
					String domain = xpp.getAttribute("domainClass", null);
					String range = xpp.getAttribute("rangeClass", null);
					String min = xpp.getAttribute("minCard", null);
					String max = xpp.getAttribute("maxCard", null);

					if (domain != null) {
						domainClass = worker.resolve(domain, Entity.ONTCLASS);
					}
					if (range != null) {
						// Unlike a text property, the range here is a class, resolved as ONTCLASS.
						rangeClass = worker.resolve(range, Entity.ONTCLASS);
					}
					if (min != null) {
						minCard = Integer.parseInt(min);
					}
					if (max != null) {
						maxCard = Integer.parseInt(max);
					}

					oprop = writer.newOProperty(fullName);
					if (domainClass != null) {
						writer.setDomain(oprop, domainClass);
					}
					if (rangeClass != null) {
						writer.setRange(oprop, rangeClass);
					}
					if (minCard != null) {
						writer.annotate(oprop, "http://telnerio.org/#mincard", minCard.toString());
					}
					if (maxCard != null) {
						writer.annotate(oprop, "http://telnerio.org/#maxcard", maxCard.toString());
					}
				}
				loadAnnoAll(xpp, writer, oprop, tag);
			} else {
				xpp.endTag(tag);
			}
		}
	}

	public static void loadBackupStep3(InputStream in, BoxWorker worker, ProgressListener listener) {
		logger.info("step3");
		// A single compressor serves the whole pass, so it is shared across every ontology in the
		// document.
		StringCompressor strcomp = new StringCompressor();
		XMLPullParser xpp;
		try {
			xpp = new XMLPullParser(in);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		try {
			xpp.startTag("ontobase", "telnerio");
			while (true) {
				String tag = xpp.startAnyTag("ontobase", "telnerio");
				if (tag == null) {
					break;
				}
				if (tag.equals("ontology")) {
					startOntologyStep3(xpp, worker, strcomp, listener);
				} else {
					xpp.endTag(tag);
				}
			}
		} catch (Exception e) {
			throw new ParseException(e, xpp);
		}
	}

	private static void startOntologyStep3(XMLPullParser xpp,
	                                       BoxWorker worker,
	                                       StringCompressor strcomp,
	                                       ProgressListener listener) throws Exception {
		BoxWriter writer = worker.write();
		String uri = xpp.getAttribute("uri");

		String action = "3/3. Загружаем " + uri;
		listener.nextStep(action);

		if (skipOntology(xpp, uri)) {
			return;
		}

		l1:
		while (true) {
			String tag = xpp.startAnyTag("ontology");
			if (tag == null) {
				break;
			} else if (tag.equals("ontobject")) {
				String fn = uri + '#' + xpp.getAttribute("name");
				// obj is null when the name has no entity, for example an object that pass 2
				// skipped as bad. Each child of such an object is then logged and skipped.
				Integer obj = worker.id(fn);
				while (true) {
					String t = xpp.startAnyTag("ontobject");
					if (t == null) {
						continue l1;
					} else if (obj != null) {
						if (t.equals("ovalue")) {
							String opropFN = xpp.getAttribute("oproperty");
							int oprop = worker.resolve(opropFN, Entity.OPROPERTY);
							String v = xpp.getAttribute("value", null);
							if (v != null) {
								// The value attribute names the target object, so that object must
								// exist from pass 2.
								writer.addObject(obj, oprop, worker.resolve(v, Entity.ONTOBJECT));
							} else {
								logger.warning("skipped null ovalue (" + opropFN + ')');
							}
						} else if (t.equals("tvalue")) {
							String tpropFN = xpp.getAttribute("tproperty");
							int tprop = worker.resolve(tpropFN, Entity.TPROPERTY);
							// Text values use getValue, so they can arrive base64-encoded. Object
							// values only read the plain value attribute.
							String v = getValue(xpp);
							if (v != null) {
								// The text goes through the shared compressor before it is stored.
								writer.addString(obj, tprop, strcomp.string(v));
							} else {
								logger.warning("skipped null tvalue (" + tpropFN + ')');
							}
						}
					} else {
						logger.warning("Skipped \"bad\" object: " + fn);
					}
					xpp.endTag(t);
				}
			}
			// This closes children other than ontobject. The ontobject branch leaves through
			// continue l1 before reaching here, because its closing tag was already consumed.
			xpp.endTag(tag);
		}
	}
}
