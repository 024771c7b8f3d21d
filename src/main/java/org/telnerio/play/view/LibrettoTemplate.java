/*
 * A Play template that only carries the file's relative path and its full UTF-8 text; it neither
 * compiles nor renders, because Renderer passes that source straight to the worker's query engine.
 */
package org.telnerio.play.view;

import com.teacode.file.FileUtil;

import java.io.IOException;
import java.util.Map;

import play.templates.Template;
import play.vfs.VirtualFile;

public class LibrettoTemplate extends Template {

    public LibrettoTemplate(VirtualFile file) {
        name = file.relativePath();
        try {
            source = FileUtil.readFullText(file.getRealFile(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void compile() {
    }

    @Override
    protected String internalRender(Map<String,Object> stringObjectMap) {
        throw new UnsupportedOperationException();
    }
}
