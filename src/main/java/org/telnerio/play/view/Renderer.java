/*
 * Runs an action's view templates through the worker's query engine and turns the last result into
 * a Play response. renderTemplate first runs optional _.ltt files from the views root and the
 * action's folder, discarding their results. It then runs the required action template and hands
 * its values to renderResult. run loads each file and maps query errors to Play template errors.
 */
package org.telnerio.play.view;

import java.io.StringWriter;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.helper.XMLHelper;
import org.telnerio.box.query.QContext;
import org.telnerio.play.data.Global;

import play.Play;
import play.exceptions.TemplateExecutionException;
import play.exceptions.TemplateNotFoundException;
import play.mvc.results.RenderHtml;
import play.mvc.results.RenderText;
import play.mvc.results.Result;
import play.vfs.VirtualFile;

public class Renderer {

    public static void renderTemplate(BoxWorker worker, QContext ctx, String action, int c) {
        // Published for templates to read, and removed in the finally whether rendering ends with
        // a Result, as renderResult always does, or fails.
        Global.cVar.set(c);
        try {
            action = action.replace('.', '/');
            // For example, "Users.show" splits to ["Users","show"], the copy shifts it to
            // ["Users","Users"], and then it becomes [".","Users"], so views/./_.ltt and
            // views/Users/_.ltt run; a one-part action such as "index" runs only the root one.
            String[] dirs = action.split("/");
            System.arraycopy(dirs, 0, dirs, 1, dirs.length - 1);
            dirs[0] = ".";
            for (String dir : dirs) {
                run(ctx, worker, "/app/views/" + dir + "/" + "_.ltt", true, false);
            }
            // "Users/show" maps to /app/views/Users/_show.ltt, while "index" has no slash and maps
            // to /app/views/index.ltt.
            Values values = run(ctx, worker, "/app/views/" + action.replace("/", "/_") + ".ltt", false, false);
            renderResult(worker, values);
        } finally {
            Global.cVar.remove();
        }
    }

    /**
     * Never returns normally; it always ends by throwing a Play Result. An XML element is exported
     * as HTML. Any other object values are rendered as text, one name per line. Non-object values
     * are sent as an HTML string, an empty result as an empty page.
     */
    protected static void renderResult(BoxWorker worker, Values values) {
        if (values.isObject()) {
            Integer obj = values.object();
            if (obj != null && XMLHelper.isElement(worker, obj)) {
                StringWriter writer = new StringWriter();
                XMLHelper.exportHTML(worker, writer, obj);
                throw new RenderHtml(writer.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                for (Integer id : values.objects()) {
                    sb.append(worker.name(id)).append("\n");
                }
                throw new RenderText(sb.toString());
            }
        } else {
            throw new RenderHtml(values.isEmpty() ? "" : values.string());
        }
    }

    public static Values run(
            QContext ctx, BoxWorker worker, String path, boolean optional, boolean allowResult)
    {
        VirtualFile file = Play.getVirtualFile(path);
        if (null == file || !file.exists() || file.isDirectory()) {
            if (optional) {
                return null;
            } else {
                throw new TemplateNotFoundException(path);
            }
        }
        final LibrettoTemplate template = new LibrettoTemplate(file);
        try {
            return worker.qValues(ctx, template.source);
        } catch (Result result) {
            if (allowResult) {
                throw result;
            }
            throw new RuntimeException("Results are not allowed (use it from controllers), " + result.getClass(), result);
        } catch (RuntimeException e) {
            // If the callback throws, the TemplateExecutionException carrying the template, line
            // and message replaces e; if detectError returns, e is rethrown unchanged.
            QContext.detectError(e, new QContext.ErrorProcessor() {
                @Override
                public void errorDetected(int line, int position) {
                    throw new TemplateExecutionException(template, line, e.getMessage(), e);
                }
            });
            throw e;
        }
    }

}
