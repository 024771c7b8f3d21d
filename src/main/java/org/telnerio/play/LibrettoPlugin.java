package org.telnerio.play;

import java.io.File;

import org.telnerio.play.java.JavaGenerator;
import org.telnerio.play.view.LibrettoTemplate;

import play.Play;
import play.PlayPlugin;
import play.templates.Template;
import play.vfs.VirtualFile;

public class LibrettoPlugin extends PlayPlugin {

	protected static final String APP_CONTROLLERS = "app/controllers";

	protected JavaGenerator generator;
	/**
	 * onLoad's generateJavas overwrites this before beforeDetectingChanges first compares it.
	 */
	protected int lastHash = -1;

	@Override
	public void onLoad() {
		generator = new JavaGenerator();
		generateJavas();
	}

	@Override
	public void beforeInvocation() {
		// Drops workers left from any earlier invocation. afterInvocation commits only when the
		// action completes, and invocationFinally closes them either way.
		LibrettoController.closeWorkers();
	}

	@Override
	public void afterInvocation() {
		LibrettoController.commitWorkers();
	}

	@Override
	public void invocationFinally() {
		LibrettoController.closeWorkers();
	}

	@Override
	public void beforeDetectingChanges() {
		// Only .ltt file paths are hashed, so adding, removing or renaming files triggers
		// regeneration, but editing a file's content does not. Play's class loader looks for
		// changed sources next, so it compiles the regenerated ones and restarts the application.
		if(scanLTT()!=lastHash) {
			generateJavas();
		}
	}

	protected static boolean isLTT(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".ltt");
	}

	protected static int scanLTT() {
		StringBuilder allFiles = new StringBuilder();
		// Scans exactly one level: subdirectories of app/controllers. .ltt files placed directly
		// in app/controllers are ignored.
		for (File dir : Play.getFile(APP_CONTROLLERS).listFiles()) {
			if(dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					if(isLTT(file)) {
						allFiles.append(file.getAbsolutePath());
					}
				}
			}
		}
		return allFiles.toString().hashCode();
	}

	protected void generateJavas() {
		generator.cleanUp();
		StringBuilder allFiles = new StringBuilder();
		for (File dir : Play.getFile(APP_CONTROLLERS).listFiles()) {
			if(dir.isDirectory()) {
				StringBuilder methodBody = new StringBuilder();
				for (File file : dir.listFiles()) {
					if(isLTT(file)) {
						allFiles.append(file.getAbsolutePath());
						String name = file.getName();
						int t = name.lastIndexOf(".");
						if(t!=-1)
							name = name.substring(0, t); // removing ".ltt"
						methodBody.append(JavaGenerator.generateMethodQuery(name, file));
					}
				}
				// One generated class per directory, named after it. Directories without .ltt
				// files produce none.
				if(methodBody.length()!=0)
					generator.generateJava(dir.getName(), methodBody.toString());
			}
		}
		// Built from the same paths in the same order as scanLTT, so an unchanged file set yields
		// an equal hash.
		lastHash = allFiles.toString().hashCode();
	}

	@Override
	public Template loadTemplate(VirtualFile file) {
		if(file.getName().toLowerCase().endsWith(".ltt"))
			return new LibrettoTemplate(file);
		// Null leaves non-.ltt templates to other loaders.
		return null;
	}

}
