/*
 * Reads and writes big-endian unsigned integers of 2, 4 or 8 bytes in byte arrays, all through one
 * bounds check that throws UtilException. It also formats bytes as hex and closes streams quietly.
 * Each public read and write method only picks a width and delegates to read or write.
 */
package com.dalralin.util;

import java.io.Closeable;
import java.io.IOException;

import mazz.i18n.annotation.I18NMessage;

/**
 * Big-endian reads and writes of unsigned values in byte buffers, and stream helpers.
 */
public class Util {
    @I18NMessage("Buffer of {0} bytes too short for {1} bytes at offset {2}")
    public static final String BUFFER_TOO_SHORT = "Errors.Main.buffer-too-short";

    private static void check(byte[] buffer, int offset, int length) throws UtilException {
        // Rejects negative offsets and spans past the end; for example, a 6-byte buffer with
        // offset 4 and length 4 fails because 8 > 6.
        if (offset < 0 || offset + length > buffer.length) {
            throw new UtilException(BUFFER_TOO_SHORT, buffer.length, length, offset);
        }
    }

    private static long read(byte[] buffer, int offset, int length) throws UtilException {
        check(buffer, offset, length);
        long value = 0L;
        for (int i = 0; i < length; i++) {
            // Shifts in one byte at a time, most significant first; masking with 0xFF stops sign
            // extension, so the bytes 0x01 0xFF give 0x01FF = 511.
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }

    private static void write(byte[] buffer, int offset, int length, long value) throws UtilException {
        check(buffer, offset, length);
        // Fills from the last byte backwards, taking the low byte at each step; for example,
        // writing 0x1234 in 2 bytes stores 0x12 and then 0x34.
        for (int i = length - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static int readUnsigned16(byte[] buffer, int offset) throws UtilException {
        return (int) read(buffer, offset, 2);
    }

    public static long readUnsigned32(byte[] buffer, int offset) throws UtilException {
        return read(buffer, offset, 4);
    }

    /**
     * Eight bytes fill the whole long, so a value with its top bit set comes back negative.
     */
    public static long readUnsigned64(byte[] buffer, int offset) throws UtilException {
        return read(buffer, offset, 8);
    }

    public static void writeUnsigned16(byte[] buffer, int offset, int value) throws UtilException {
        write(buffer, offset, 2, value);
    }

    public static void writeUnsigned32(byte[] buffer, int offset, long value) throws UtilException {
        write(buffer, offset, 4, value);
    }

    public static void writeUnsigned64(byte[] buffer, int offset, long value) throws UtilException {
        write(buffer, offset, 8, value);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives two uppercase hex digits per byte, so -1 becomes FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do for a failed close
            }
        }
    }
}
