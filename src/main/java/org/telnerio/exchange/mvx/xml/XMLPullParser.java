package org.telnerio.exchange.mvx.xml;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pulls start and end tags from an XML stream (over the JDK StAX reader), skipping text,
 * comments and processing instructions. The MVX loader walks its documents with it.
 */
public class XMLPullParser {

	private final XMLStreamReader reader;

	/**
	 * The stream is left open: it may be a zip entry that the caller reads on.
	 */
	public XMLPullParser(InputStream in) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		reader = factory.createXMLStreamReader(new FilterInputStream(in) {
			@Override
			public void close() {
			}
		});
	}

	/**
	 * Moves to the first start tag of the document, which must have one of the names.
	 */
	public String startTag(String... names) throws XMLStreamException {
		while (reader.next() != XMLStreamConstants.START_ELEMENT) {
			if (!reader.hasNext()) {
				throw new XMLStreamException("No root element");
			}
		}
		String name = reader.getLocalName();
		if (!Arrays.asList(names).contains(name)) {
			throw new XMLStreamException("Unexpected root element " + name, reader.getLocation());
		}
		return name;
	}

	/**
	 * Moves to the next start tag and gives its name. Gives null after consuming an end tag with
	 * one of the names; any other end tag is an error.
	 */
	public String startAnyTag(String... endNames) throws XMLStreamException {
		while (true) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				return reader.getLocalName();
			}
			if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				if (Arrays.asList(endNames).contains(name)) {
					return null;
				}
				throw new XMLStreamException("Unexpected end tag " + name, reader.getLocation());
			}
			if (event == XMLStreamConstants.END_DOCUMENT) {
				throw new XMLStreamException("Unexpected end of document");
			}
		}
	}

	/**
	 * Called on the start tag of the element: skips its content and consumes its end tag.
	 */
	public void endTag(String name) throws XMLStreamException {
		int depth = 1;
		while (depth > 0) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				depth--;
			}
		}
		if (!reader.getLocalName().equals(name)) {
			throw new XMLStreamException("Expected end tag " + name + " but was " + reader.getLocalName(), reader.getLocation());
		}
	}

	/**
	 * A required attribute of the current start tag.
	 */
	public String getAttribute(String name) throws XMLStreamException {
		String value = reader.getAttributeValue(null, name);
		if (value == null) {
			throw new XMLStreamException("Missing attribute " + name + " of " + reader.getLocalName(), reader.getLocation());
		}
		return value;
	}

	/**
	 * An optional attribute of the current start tag, def when it is absent.
	 */
	public String getAttribute(String name, String def) {
		String value = reader.getAttributeValue(null, name);
		return value == null ? def : value;
	}

	public String getPosition() {
		Location l = reader.getLocation();
		return "line " + l.getLineNumber() + ", column " + l.getColumnNumber();
	}
}
