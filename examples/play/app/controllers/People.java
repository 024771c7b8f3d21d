package controllers;

import java.util.List;

import org.telnerio.play.LibrettoController;
import org.telnerio.play.ReadOnly;

/**
 * Queries with bound parameters (q*), and read-only actions.
 */
public class People extends LibrettoController {

	/**
	 * Adds a person; its workers are committed after the action.
	 */
	public static void add(String name) {
		Integer person = qObject("ex:Person &_ { ex:name := ? }", name);
		renderText("added " + qStrings("?/ex:name", person));
	}

	@ReadOnly
	public static void list() {
		List<String> names = qStrings("ex:Person<<ex:name>>/ex:name");
		renderText(names);
	}

	/**
	 * The same write as add, with a read-only worker: it fails.
	 */
	@ReadOnly
	public static void addReadOnly(String name) {
		String answer;
		try {
			qObject("ex:Person &_ { ex:name := ? }", name);
			answer = "added";
		} catch (RuntimeException e) {
			answer = "refused: " + e.getMessage();
		}
		renderText(answer);
	}
}
