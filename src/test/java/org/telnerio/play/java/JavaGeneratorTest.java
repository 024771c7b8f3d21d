/*
 * Tests JavaGenerator, which writes Play controller classes into app/controllers below
 * Play.applicationPath. setUp points that path at a temporary folder and creates the controllers
 * folder there. The tests check the exact text of one action and one class, that cleanUp removes
 * generated classes, and that a hand-written class is neither deleted nor overwritten.
 */
package org.telnerio.play.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.Play;

public class JavaGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File controllers;

	@Before
	public void setUp() throws IOException {
		// The static Play path is set before every test, and the generated files are read back
		// from below it.
		Play.applicationPath = tmp.getRoot();
		controllers = tmp.newFolder("app", "controllers");
	}

	/**
	 * The class holds the given actions; each embeds only the file's path, escaped for a Java
	 * string.
	 */
	@Test
	public void generatesOneControllerWhoseActionsRunTheirFile() throws IOException {
		// Worked: in the Java literal, the backslash becomes \\ and each quote becomes \".
		String action = JavaGenerator.generateMethodQuery("list", new File("/a\\b/\"c\".ltt"));
		assertEquals("\tpublic static void list() {\n"
				+ "\t\tdoQuery(new java.io.File(\"/a\\\\b/\\\"c\\\".ltt\"));\n"
				+ "\t}\n", action);
		new JavaGenerator().generateJava("Users", action);
		// Expected text: the marker line, package controllers, then the class extending
		// LibrettoController with the action inside.
		assertEquals(JavaGenerator.MARKER + "\npackage controllers;\n\n"
				+ "public class Users extends org.telnerio.play.LibrettoController {\n" + action + "}\n",
				read(new File(controllers, "Users.java")));
	}

	/**
	 * cleanUp deletes generated classes, also of directories that are gone, and keeps hand-written
	 * ones, which generateJava refuses to overwrite.
	 */
	@Test
	public void cleanUpDeletesOnlyGeneratedControllers() throws IOException {
		JavaGenerator generator = new JavaGenerator();
		// An empty action string gives a class with no methods, which stands for a controller
		// whose folder is gone.
		generator.generateJava("Gone", "");
		File own = new File(controllers, "Own.java");
		Files.write(own.toPath(), "package controllers;\n".getBytes(StandardCharsets.UTF_8));
		generator.cleanUp();
		assertFalse(new File(controllers, "Gone.java").exists());
		assertTrue(own.exists());
		try {
			generator.generateJava("Own", "");
			fail();
		} catch (IllegalStateException e) {
			// The refused call leaves the hand-written file unchanged.
			assertEquals("package controllers;\n", read(own));
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
