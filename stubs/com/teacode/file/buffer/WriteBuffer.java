// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.file.buffer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Buffered binary writer over a FileChannel (big-endian). The put methods throw
 * UncheckedIOException on a write error; call flush() at the end. ReadBuffer reads the format.
 */
public class WriteBuffer {
    /**
     * The int that putNullInt writes in place of a missing int value.
     */
    public static final int NULL_INT = -1;

    /**
     * Length written by putString for a null string.
     */
    static final int NULL_STRING = -1;

    private final FileChannel channel;
    private final ByteBuffer buf = ByteBuffer.allocate(64 * 1024);

    public WriteBuffer(FileChannel channel) {
        this.channel = channel;
    }

    private void writeOut() throws IOException {
        buf.flip();
        while (buf.hasRemaining())
            channel.write(buf);
        buf.clear();
    }

    private void room(int n) {
        if (buf.remaining() < n) {
            try {
                writeOut();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void putInt(int v) {
        room(4);
        buf.putInt(v);
    }

    public void putNullInt() {
        putInt(NULL_INT);
    }

    public void putLong(long v) {
        room(8);
        buf.putLong(v);
    }

    public void putByte(byte v) {
        room(1);
        buf.put(v);
    }

    private void putBytes(byte[] bytes) {
        int off = 0;
        while (off < bytes.length) {
            if (!buf.hasRemaining())
                room(1);
            int n = Math.min(buf.remaining(), bytes.length - off);
            buf.put(bytes, off, n);
            off += n;
        }
    }

    /**
     * Writes the UTF-8 byte length and the bytes; null is written as length -1.
     */
    public void putString(String s) {
        if (s == null) {
            putInt(NULL_STRING);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        putInt(bytes.length);
        putBytes(bytes);
    }

    /**
     * Writes each char as one byte (the text must be ASCII), with no length.
     */
    public void putRAWASCII(String s) {
        putBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Writes out everything buffered.
     */
    public void flush() throws IOException {
        writeOut();
    }
}
