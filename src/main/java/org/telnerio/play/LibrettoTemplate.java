/*
 * Holds only a template name and source so Play's TemplateExecutionException can point at a
 * Libretto file; compiling and rendering always throw UnsupportedOperationException.
 */
package org.telnerio.play;

import java.util.Map;

import play.templates.Template;

public class LibrettoTemplate extends Template {

	public LibrettoTemplate(String name, String source) {
		this.name = name;
		this.source = source;
	}

	public void compile() {
		throw new UnsupportedOperationException();
	}

	public String render(Map<String, Object> stringObjectMap) {
		throw new UnsupportedOperationException();
	}

	protected String internalRender(Map<String, Object> stringObjectMap) {
		throw new UnsupportedOperationException();
	}
}
