/*
 * Prints, through a read-only client, every query function the context lists under two namespace
 * URIs. It then prints the context's prefix map, then how one full name is shortened before and
 * after a default prefix is set.
 */
package org.telnerio.test;

import java.util.List;
import java.util.Map;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.FunctionInfo;
import org.telnerio.box.query.FunctionParam;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

public class FuncsList {

    private static void printFunc(FunctionInfo func) {
        // Line format: URI # local name, with a trailing + for collection-wise functions; each
        // signature follows on an indented line with its parameter count, then
        // name:type:collection-wise flag for each parameter, each followed by ", ".
        System.out.println(func.getUri()+" # "+func.getLocal()+(func.isCollectionWise() ? "+":""));
        for (List<FunctionParam> params : func.getSignatures()) {
            System.out.print("\t/"+params.size()+": ");
            for (FunctionParam param : params) {
                System.out.print(param.getName()+":"+param.getType()+":"+param.isCollectionWise()+", ");
            }
            System.out.println();
        }
    }

    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            final QContext ctx = new QContext();
            box.clientRO(new BoxClient<Object>() {
                @Override
                public Object process(BoxWorker worker) throws Exception {
                    for (FunctionInfo func : ctx.getFunctions(worker, "http://telnerio.org/")) {
                        printFunc(func);
                    }
                    System.out.println("===============");
                    for (FunctionInfo func : ctx.getFunctions(worker, "http://xml.telnerio.org/")) {
                        printFunc(func);
                    }
                    for (Map.Entry<String,String> entry : ctx.getPrefixes().entrySet()) {
                        System.out.println(entry.getKey()+"->"+entry.getValue());
                    }

                    String fn = "http://telnerio.org/#string";
                    // Prints the short form under the current prefixes and unshortenName's
                    // expansion of it; after setDefaultPrefix the name is shortened again, so the
                    // two short forms can be compared.
                    String sh = ctx.shortName(fn);
                    System.out.println(sh);
                    System.out.println(ctx.unshortenName(sh));
                    ctx.setDefaultPrefix("http://telnerio.org/");
                    System.out.println(ctx.shortName(fn));

                    return null;
                }
            });
        } finally {
            box.close();
        }
    }
}
