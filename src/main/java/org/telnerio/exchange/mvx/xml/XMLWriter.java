package org.telnerio.exchange.mvx.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes an indented UTF-8 XML document tag by tag. Attribute values keep line feeds, carriage
 * returns and tabs, which are written as character references.
 */
public class XMLWriter {

	/**
	 * One attribute; a null value leaves the attribute out.
	 */
	public static class Attr {
		private final String name;
		private final String value;

		public Attr(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private final Writer out;

	/**
	 * Writes the XML declaration. The stream is never closed here.
	 */
	public XMLWriter(OutputStream out) throws IOException {
		this.out = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
		this.out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public void openTag(String indent, String tag, Attr... attrs) throws IOException {
		tag(indent, tag, attrs, ">\n");
	}

	public void openCloseTag(String indent, String tag, Attr... attrs) throws IOException {
		tag(indent, tag, attrs, "/>\n");
	}

	public void closeTag(String indent, String tag) throws IOException {
		out.write(indent);
		out.write("</");
		out.write(tag);
		out.write(">\n");
	}

	/**
	 * Pushes buffered text to the stream without closing it.
	 */
	public void flush() throws IOException {
		out.flush();
	}

	private void tag(String indent, String tag, Attr[] attrs, String end) throws IOException {
		out.write(indent);
		out.write('<');
		out.write(tag);
		for (Attr a : attrs) {
			if (a.value != null) {
				out.write(' ');
				out.write(a.name);
				out.write("=\"");
				escape(a.value);
				out.write('"');
			}
		}
		out.write(end);
	}

	/**
	 * Raw \n \r \t in an attribute would be read back as spaces, so they go as references too.
	 */
	private void escape(String s) throws IOException {
		for (int t = 0, len = s.length(); t < len; t++) {
			char ch = s.charAt(t);
			switch (ch) {
				case '&':
					out.write("&amp;");
					break;
				case '<':
					out.write("&lt;");
					break;
				case '>':
					out.write("&gt;");
					break;
				case '"':
					out.write("&quot;");
					break;
				case '\n':
					out.write("&#10;");
					break;
				case '\r':
					out.write("&#13;");
					break;
				case '\t':
					out.write("&#9;");
					break;
				default:
					out.write(ch);
			}
		}
	}
}
