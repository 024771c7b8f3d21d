package org.telnerio.box.helper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.exchange.MVX;

/**
 * Helper for copying ontobase to another ontobase.
 * If this is not what you want then just export to some file
 * or stream and import to desired base
 * See org.telnerio.exchange.MVX
 */
public class OntoBaseCopier {

    /**
     * Copies through a temporary MVX file: export, then import. The listener receives the steps of
     * both phases.
     */
    public static void copy(BoxWorker source, Map<String,String> projectSrc, BoxWorker destination, Map<String,String> projectDst, ProgressListener listener) throws IOException{
        File tmpFile = File.createTempFile("copier", ".mvx");
        try {
            MVX.exportFile(tmpFile, source, projectSrc, listener);
            MVX.importFile(tmpFile, destination, projectDst, listener);
        } finally {
            // If deletion fails, the file is removed at JVM exit instead of being left behind.
            if (!tmpFile.delete())
                tmpFile.deleteOnExit();
        }
    }

    public static void copy(BoxWorker source, BoxWorker destination, ProgressListener listener) throws IOException{
        // An empty project map is used for both source and destination.
        Map<String,String> project = Collections.emptyMap();
        copy(source, project, destination, project, listener);
    }

    public static void copy(BoxWorker source, BoxWorker destination) throws IOException{
        copy(source, destination, new ProgressListener() {
            public void nextStep(String currentTask) {
                //do nothing
            }
        });
    }

}
