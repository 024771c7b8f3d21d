package org.telnerio.play.view;

import org.telnerio.libretto.Interp;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.play.data.Global;

/**
 * The built-in c() of http://play.telnerio.org/: the "c" object of the page being rendered
 * (Global.cVar), whose MapHelper keys (map:tprop-NAME, map:oprop-NAME) hold the page's data.
 */
public class CFunction implements FunctionDef.Body {

    public static final String NAME = "http://play.telnerio.org/#c";

    @Override
    public Object call(Interp interp, Object[] args) {
        Integer c = Global.cVar.get();
        if (c == null) {
            throw new IllegalStateException("c() is available only while a page is rendered");
        }
        return ObjectId.newId(interp.konto.getWorker(), c);
    }
}
