package controllers;

import org.telnerio.play.LibrettoController;

/**
 * The start page: renderLibretto hands a title and a person to views/Application/_index.ltt,
 * which reads them through p:c().
 */
public class Application extends LibrettoController {

	public static void index() {
		String title = "People";
		Integer person = qObject("ex:Person[ex:name = ?]", "Ann");
		renderLibretto(title, person);
	}
}
