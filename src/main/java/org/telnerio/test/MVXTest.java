/*
 * Runs the MVX exchange format both ways, twice, each time on a fresh StorageBox. The first round
 * imports a fixed file and exports to file.mvx. The second reads the same file into a byte array,
 * imports that buffer and writes the exported bytes to buffer.mvx. The two output files come from
 * one input, one through the file calls and one through the buffer calls.
 */
package org.telnerio.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class MVXTest {
    public static void main(String[] args) throws IOException {
        File file = new File("d:\\_mvx\\matan.mvx");
        {
            Box box = new StorageBox();
            try {
                BoxWorker worker = box.work();
                try {
                    MVX.importFile(file, worker);
                    MVX.exportFile(new File("file.mvx"), worker);
                } finally {
                    worker.close();
                }
            } finally {
                box.close();
            }
        }
        {
            Box box = new StorageBox();
            try {
                BoxWorker worker = box.work();
                try {
                    int len = (int)file.length();
                    byte[] buffer = new byte[len];
                    InputStream in = new FileInputStream(file);
                    try {
                        // A single read may return fewer bytes than requested, and that case
                        // throws with the expected length as the message.
                        if (in.read(buffer) != len) {
                            throw new IllegalStateException(String.valueOf(len));
                        }
                    } finally {
                        in.close();
                    }
                    MVX.importBuffer(buffer, worker);
                    byte[] bytes = MVX.exportBuffer(worker);
                    OutputStream out = new FileOutputStream(new File("buffer.mvx"));
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                } finally {
                    worker.close();
                }
            } finally {
                box.close();
            }
        }
    }
}
