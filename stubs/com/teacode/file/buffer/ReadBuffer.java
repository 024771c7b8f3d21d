// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.file.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Buffered binary reader over a FileChannel, for the format WriteBuffer writes. Reading past the
 * end raises EOFException.
 */
public class ReadBuffer {
    private final FileChannel channel;
    private final ByteBuffer buf = ByteBuffer.allocate(64 * 1024);

    public ReadBuffer(FileChannel channel) {
        this.channel = channel;
        buf.flip();
    }

    /**
     * Makes at least n (at most the buffer size) bytes available.
     */
    private void need(int n) throws IOException {
        if (buf.remaining() >= n)
            return;
        buf.compact();
        while (buf.position() < n) {
            if (channel.read(buf) < 0) {
                buf.flip();
                throw new EOFException();
            }
        }
        buf.flip();
    }

    public int getInt() throws IOException {
        need(4);
        return buf.getInt();
    }

    public long getLong() throws IOException {
        need(8);
        return buf.getLong();
    }

    public byte getByte() throws IOException {
        need(1);
        return buf.get();
    }

    private byte[] getBytes(int len) throws IOException {
        byte[] bytes = new byte[len];
        int off = 0;
        while (off < len) {
            need(1);
            int n = Math.min(buf.remaining(), len - off);
            buf.get(bytes, off, n);
            off += n;
        }
        return bytes;
    }

    /**
     * Reads a string written by WriteBuffer.putString (null included).
     */
    public String getString() throws IOException {
        int len = getInt();
        if (len == WriteBuffer.NULL_STRING)
            return null;
        if (len < 0)
            throw new IOException("Bad string length " + len);
        return new String(getBytes(len), StandardCharsets.UTF_8);
    }

    /**
     * Reads n bytes as ASCII chars.
     */
    public String getRAWASCII(int n) throws IOException {
        return new String(getBytes(n), StandardCharsets.US_ASCII);
    }
}
