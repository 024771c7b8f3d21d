/*
 * Gives each distinct string a sequential int id and appends its text to diskmapper.data. In
 * memory it keeps only the name-to-id map and each id's byte offset in that file. addObject
 * registers the ontology name and ontology#local, then links them in the base index; close
 * releases the file.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class DiskMapper extends BaseMapper {
    private int counter = 0;

    private final Charset charset = Charset.forName("UnicodeBigUnmarked");
    private final RandomAccessFile raf;
    private final IntIntMap idName = CCreator.newIntIntMap(200);
    private final ObjectIntMap<String> nameId = CCreator.newObjectIntMap(200);

    public DiskMapper() throws FileNotFoundException {
        File file = new File("diskmapper.data");
        this.raf = new RandomAccessFile(file, "rw");
    }

    public int name(String name) throws IOException {
        Integer id = nameId.get(name);
        if (id != null)
            return id;
        int i = counter++;
        nameId.put(name, i);
        // Names are written back to back as big-endian UTF-16 with no lengths: "ab" written at
        // offset 0 takes 4 bytes, and the next name starts at 4. The file is not truncated and
        // writing starts at position 0, so older content is overwritten.
        idName.put(i, (int) raf.getFilePointer());
        raf.write(name.getBytes(charset));
        return i;
    }

    public void addObject(String ont, String local) throws IOException {
        int ontId = name(ont);
        int objId = name(ont + '#' + local);
        addObject(ontId, objId);
    }

    public void test() throws IOException {
        System.out.println(raf.getFilePointer());
        super.test();
    }

    public void close() throws IOException {
        raf.close();
    }

    /**
     * A name never registered makes get return null, and unboxing it throws NullPointerException.
     */
    public int id(String fn) {
        return nameId.get(fn);
    }
}
