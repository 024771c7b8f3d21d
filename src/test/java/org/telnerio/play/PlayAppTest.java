package org.telnerio.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.MapHelper;
import org.telnerio.fast.box.FastBox;
import org.telnerio.play.data.Control;

/**
 * Starts a copy of the example application (examples/play) in DEV mode in a child JVM on a free
 * port of 127.0.0.1, as examples/play/run.sh does, and requests its pages.
 */
public class PlayAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = new Timeout(300, TimeUnit.SECONDS);

	private int port;

	@Test
	public void servesTheExampleApplication() throws Exception {
		File app = tmp.newFolder("app");
		copy(new File("examples/play/conf"), new File(app, "conf"));
		copy(new File("examples/play/app"), new File(app, "app"));
		// a view whose result is text and empty
		Files.write(new File(app, "app/controllers/Hello/nobody.ltt").toPath(),
				"ex:Person/ex:name;\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(app, "app/views/Hello/_nobody.ltt").toPath(),
				"p:c()/map:tprop-result[. = \"Nobody Here\"];\n".getBytes(StandardCharsets.UTF_8));
		File log = new File(tmp.getRoot(), "server.log");
		Process server = start(app, log);
		try {
			awaitPort(server, log);
			// renderLibretto(title, person): the view reads both through p:c(); Ann and the
			// prefix ex come from the application's LibrettoInit class init.Setup
			String page = get("/", 200);
			assertTrue(page, page.contains("<h1>People</h1>") && page.contains("Ann"));
			// q* with a bound parameter, then an @ReadOnly query
			assertEquals("added [Bob]", get("/people/add?name=Bob", 200));
			assertEquals("[Ann, Bob]", get("/people/list", 200));
			// @ReadOnly: the same write fails and leaves nothing
			assertTrue(get("/people/addReadOnly?name=Eve", 200).startsWith("refused: "));
			assertEquals("[Ann, Bob]", get("/people/list", 200));
			// the action generated from app/controllers/Hello/greet.ltt: its result reaches the view
			page = get("/hello/greet", 200);
			assertTrue(page, page.contains("<li>Ann</li><li>Bob</li>"));
			assertEquals("", get("/hello/nobody", 200));
			// a new controller program is picked up in DEV; its error shows at its line
			Files.write(new File(app, "app/controllers/Hello/broken.ltt").toPath(),
					"ex:Person;\n\nex:Person/ex:nosuch(;\n".getBytes(StandardCharsets.UTF_8));
			page = get("/hello/broken", 500);
			assertTrue(page, page.contains("broken.ltt (line 3)"));
		} finally {
			stop(server);
		}
		// c of the generated action was committed for the views and removed afterwards
		FastBox box = new FastBox(new File(app, "libretto"));
		try {
			BoxWorker worker = box.workRO();
			try {
				Integer cls = worker.id(MapHelper.MAP_URI + "#" + MapHelper.TCL_PREFIX + Control.RESULT);
				assertNotNull(cls);
				assertEquals(0, worker.objects(cls).length);
			} finally {
				worker.close();
			}
		} finally {
			box.close();
		}
		// restarted on the same box, init.Setup runs again (prefixes) and finds its ontology
		server = start(app, log);
		try {
			awaitPort(server, log);
			assertEquals("added [Carl]", get("/people/add?name=Carl", 200));
			assertEquals("[Ann, Bob, Carl]", get("/people/list", 200));
		} finally {
			stop(server);
		}
	}

	private static void stop(Process server) throws InterruptedException {
		server.destroy();
		if (!server.waitFor(30, TimeUnit.SECONDS)) {
			server.destroyForcibly().waitFor();
		}
	}

	/**
	 * Play's jar goes into a folder framework/ beside framework/templates, which Play requires.
	 */
	private Process start(File app, File log) throws IOException {
		File framework = new File(tmp.getRoot(), "fw/framework");
		new File(framework, "templates").mkdirs();
		List<String> cp = new ArrayList<String>();
		String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : path.split(File.pathSeparator)) {
			File file = new File(entry);
			if (file.getName().equals("play-1.2.5.jar")) {
				file = Files.copy(file.toPath(), new File(framework, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING).toFile();
			}
			cp.add(file.getAbsolutePath());
		}
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String pkg : new String[] {"lang", "lang.reflect", "util", "io"}) {
			cmd.add("--add-opens");
			cmd.add("java.base/java." + pkg + "=ALL-UNNAMED");
		}
		cmd.add("-cp");
		cmd.add(String.join(File.pathSeparator, cp));
		cmd.add("-Dapplication.path=" + app.getAbsolutePath());
		cmd.add("-Dplay.id=");
		cmd.add("play.server.Server");
		cmd.add("--http.port=" + port);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
	}

	private void awaitPort(Process server, File log) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (!server.isAlive() || System.currentTimeMillis() > deadline) {
					throw new AssertionError("Play did not start:\n" + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
				}
				Thread.sleep(200);
			}
		}
	}

	/**
	 * The body of the page, after checking its status.
	 */
	private String get(String path, int status) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(120000);
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertEquals(path + ": " + body, status, con.getResponseCode());
		return body;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
