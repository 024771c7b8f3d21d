package org.telnerio.play;

import com.teacode.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;

import play.Play;
import play.exceptions.TemplateExecutionException;
import play.exceptions.TemplateNotFoundException;

public class TemplateRunner {

	private static final String LTT_ENCODING = "UTF-8";
	/**
	 * Matches "[line:column]". Only the first number, the line, is used.
	 */
	private static final Pattern POSITION_PATTERN = Pattern.compile("\\[(\\d+):(\\d+)\\]");

	//
	// Runner
	//

	static public Values runTemplate(QContext ctx, BoxWorker worker, String path, boolean optional)
			throws IOException {
		// A missing file gives null when optional, otherwise TemplateNotFoundException.
		File file = Play.getFile(path);
		if (!file.exists() || !file.isFile()) {
			if (!optional) {
				throw new TemplateNotFoundException(path);
			}
			return null;
		}
		String text = FileUtil.readFullText(file, LTT_ENCODING);
		try {
			return worker.qValues(ctx, text);
		} catch (RuntimeException e) {
			// Each parser throws TemplateExecutionException when it finds a line. If neither does,
			// the original exception is rethrown.
			verifyErrorLine1(path, text, e);
			verifyErrorLine2(path, text, e);
			throw e;
		}
	}

	/**
	 * Calculate error line number based on message and set it to play exception text.
	 * Use this method with set breakpoint on thrown templateExecutionException
	 * in this method for debug ltt templates.
	 * The message with runtime exception must contain
	 * java code place position where has thrown exception like next example:
	 * <blockquote><pre>
	 *     Bad template sintax [L1:В16] &lt;...&gt; (L1:B27 Bad namess name 'XML')
	 * </pre></blockquote>
	 * @param path path
	 * @param text LTT source
	 * @param e original exception
	 */
	protected static void verifyErrorLine1(String path, String text, Exception e) {
		String message = e.getMessage();
		if (message == null) {
			return;
		}
		// Takes the second-to-last '[' group. Example: "x [12:5] y [3:4]" is cut at the last '['
		// to "x [12:5] y ", then from the previous '[' to "[12:5] y ", giving line 12.
		int index = message.lastIndexOf('[');
		if (index != -1) {
			message = message.substring(0, index);
			index = message.lastIndexOf('[');
			if (index != -1) {
				message = message.substring(index);
				Matcher m = POSITION_PATTERN.matcher(message);
				if (m.find()) {
					int line = Integer.parseInt(m.group(1));
					throw new TemplateExecutionException(
							new LibrettoTemplate(path, text), line, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * The same as {@link #verifyErrorLine1(String, String, Exception)} but
	 * other message format.
	 * @param path path
	 * @param text LTT source
	 * @param e original exception
	 */
	protected static void verifyErrorLine2(String path, String text, Exception e) {
		String message = e.getMessage();
		if (message == null) {
			return;
		}
		// Searches only after the last '('. Example: "x ([7:2] bad name)" gives line 7.
		int index = message.lastIndexOf('(');
		if (index != -1) {
			message = message.substring(index);
			Matcher m = POSITION_PATTERN.matcher(message);
			if (m.find()) {
				int line = Integer.parseInt(m.group(1));
				throw new TemplateExecutionException(
						new LibrettoTemplate(path, text), line, e.getMessage(), e);
			}
		}
	}

}
