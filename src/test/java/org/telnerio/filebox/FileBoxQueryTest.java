package org.telnerio.filebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;

/**
 * FileBoxTest's queries on a temporary directory tree, reached from the root "/" by names.
 */
public class FileBoxQueryTest {

    /**
     * Under the working directory, so that only its parents are listed on the way.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File(System.getProperty("user.dir")));

    @Test
    public void listsTheTree() throws Exception {
        File dir = folder.newFolder("d");
        new File(dir, "b.txt").createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/c.txt").createNewFile();
        // a link to nothing is neither a file nor a directory: left out of the listing
        Files.createSymbolicLink(new File(dir, "gone").toPath(), new File(dir, "missing").toPath());
        StringBuilder path = new StringBuilder("&r:root");
        for (String name : dir.getCanonicalPath().substring(1).split("/")) {
            path.append("/f:list[f:name='").append(name).append("']");
        }
        FileBox box = new FileBox();
        BoxWorker worker = box.workRO();
        try {
            QContext ctx = new QContext();
            worker.q(ctx, "prefix f '" + FileBox.ONT + "';");
            worker.q(ctx, "prefix r '" + FileBox.ONT + "root';");
            assertTrue(worker.qStrings(ctx, "fn:get-ontologies()<<.>>;").contains(FileBox.ONT + "root"));
            assertEquals("/", worker.qString(ctx, "&r:root/f:fullName;"));
            assertEquals(Arrays.asList("a.txt", "b.txt", "sub"), worker.qStrings(ctx, path + "/f:list<<f:name>>/f:name;"));
            assertEquals(dir.getCanonicalPath(), worker.qString(ctx, path + "/f:fullName;"));
            // files are outside f:list's domain: they list nothing and fail the filter
            assertEquals(Arrays.asList("c.txt"), worker.qStrings(ctx, path + "/f:list/f:list/f:name;"));
            assertEquals(Arrays.asList("a.txt", "b.txt"), worker.qStrings(ctx, path + "/f:list[not f:list]<<f:name>>/f:name;"));
        } finally {
            worker.close();
            box.close();
        }
    }

}
