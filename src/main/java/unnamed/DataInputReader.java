/*
 * Reads Java primitive values and modified-UTF strings in big-endian order from the wrapped
 * stream, implementing DataInput. Multi-byte values go through readFully into the shared scratch
 * buffer and are then assembled by the static to* helpers. Single-byte reads go straight to
 * `in.read()` and turn its -1 end marker into EOFException. readLine may replace `in` with a
 * PushbackStream so that a byte read after a CR can be returned again.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * DataInput implementation over a wrapped InputStream.
 */
public final class DataInputReader extends FilterInput implements DataInput {
    /**
     * Shared by readChar, readShort, readUnsignedShort, readInt and readLong. Each call overwrites
     * its leading bytes, so a value is decoded before the next read reuses the buffer.
     */
    public byte[] scratch = new byte[8]; 

    /**
     * Constructs a DataInputReader. 
     *
     * @param stream the input
     */

    public DataInputReader(InputStream stream) {
        super(stream);
    }

    public final int read(byte[] b) throws IOException {
        // Passes straight to the wrapped stream, so fewer than b.length bytes, or -1 at end of
        // stream, can come back.
        return in.read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public final boolean readBoolean() throws IOException {
        // A -1 from read() becomes EOFException in toBoolean; any other nonzero byte is true.
        return toBoolean(in.read());
    }

    public final byte readByte() throws IOException {
        return toByte(in.read());
    }

    public final char readChar() throws IOException {
        readFully(scratch, 0, 2);
        return toChar(scratch);
    }

    public final double readDouble() throws IOException {
        // Reuses readLong's eight bytes as raw IEEE 754 bits.
        return Double.longBitsToDouble(readLong());
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public final void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public final void readFully(byte[] b, int offset, int length)
            throws IOException {
        if (length < 0) {
            throw new IndexOutOfBoundsException(
                    "Negative length: " + length);
        }
        // A single read may return fewer bytes than asked, so it loops until length reaches zero;
        // a length of 0 returns at once.
        while (length > 0) {
            int count = in.read(b, offset, length);
            if (count < 0) {
                // Bytes already copied into b before end of stream stay there.
                throw new EOFException();
            }
            length -= count;
            offset += count;
        }
    }

    public final int readInt() throws IOException {
        readFully(scratch, 0, 4);
        return toInt(scratch);
    }

    /**
     * Reads a line terminated by a CR, LF, or CR/LF pair.
     */
    public final String readLine() throws IOException {
        StringBuffer s = new StringBuffer();

        // Each byte is cast straight to a char, so multi-byte encodings are not decoded here.
        for (;;) {
            int c = in.read();
            if (c == -1) {
                // End of file
                if (s.length() > 0) {
                    // Return what we've got
                    return s.toString();
                }
                // Nothing to return - report EOF
                return null;
            } else if (c == (int) '\r') {
                // If this byte is LF, it is consumed as part of the CR/LF pair; if it is -1, there
                // is nothing to push back.
                int next = in.read();
                // CR immediately followed by LF should be interpreted as a single newline
                if (next != '\n' && next != -1) {
                    // Not a plain CR - push back the char so it'll be returned next time
                    if (!(in instanceof PushbackStream)) {
                        in = new PushbackStream(in);
                    }
                    ((PushbackStream) in).unread(next);
                }
                // Only an end of stream with an empty buffer returns null; "a\r" followed by end
                // of stream returns "a".
                break;
            } else if (c == (int) '\n') {
                // Got newline
                break;
            } else {
                // Anything else is added to the line buffer
                s.append((char) c);
            }
        }

        // If we got as far as here, return what the line buffer contains. This may just be a zero-length
        // string, if the first thing we encounter is a newline.
        if (s.length() > 0) {
            return s.toString();
        }
        return "";
    }

    public final long readLong() throws IOException {
        readFully(scratch, 0, 8);
        return toLong(scratch);
    }

    public final short readShort() throws IOException {
        readFully(scratch, 0, 2);
        return toShort(scratch);
    }

    public final int readUnsignedByte() throws IOException {
        return toUnsignedByte(in.read());
    }

    public final int readUnsignedShort() throws IOException {
        readFully(scratch, 0, 2);
        return toUnsignedShort(scratch);
    }

    public final String readUTF() throws IOException {
        return readUTFFrom(this);
    }

    /**
     * Helper method to read a UTF-8-encoded string from a DataInput.
     *
     * @param in the DataInput
     *
     * @return the string
     */
    private static String readUTFFrom(DataInput in) throws IOException {
        // The two-byte length prefix limits the encoded body to 0..65535 bytes, and readFully
        // throws EOFException if fewer follow.
        int length = in.readUnsignedShort();
        byte[] bytes = new byte[length];
        in.readFully(bytes, 0, bytes.length);
        return decodeUTF(bytes);
    }

    public final int skipBytes(int n) throws IOException {
        // Zero or negative n skips nothing. Otherwise the stream's long skip count is cast to int.
        if (n <= 0) {
            return 0;
        }

        try {
            return (int) in.skip(n);
        } catch (EOFException e) {
        }

        return n;
    }

    private static boolean toBoolean(int b) throws EOFException {
        if (b < 0) {
            throw new EOFException();
        }
        return b != 0;
    }

    private static byte toByte(int b) throws EOFException {
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    private static int toUnsignedByte(int b) throws EOFException {
        if (b < 0) {
            throw new EOFException();
        }
        return b & 0xFF;
    }

    private static char toChar(byte[] scratch) {
        int b0 = scratch[0];
        int b1 = scratch[1] & 0xFF;
        // b0 keeps its sign, but the char cast drops the upper bits, so bytes 0xFF 0x41 give
        // (0xFFFFFF00 | 0x41) → 0xFF41.
        return (char) ((b0 << 8) | b1);
    }

    private static short toShort(byte[] scratch) {
        int b0 = scratch[0];
        int b1 = scratch[1] & 0xFF;
        // The sign of the first byte carries through, so bytes 0xFF 0xFE give -2.
        return (short) ((b0 << 8) | b1);
    }

    private static int toUnsignedShort(byte[] scratch) {
        int b0 = scratch[0] & 0xFF;
        int b1 = scratch[1] & 0xFF;
        // Both bytes are masked, so 0xFF 0xFE gives 65534 and never a negative value.
        return (b0 << 8) | b1;
    }

    private static int toInt(byte[] scratch) {
        int b0 = scratch[0] & 0xFF;
        int b1 = scratch[1] & 0xFF;
        int b2 = scratch[2] & 0xFF;
        int b3 = scratch[3] & 0xFF;
        // For example, bytes 00 00 01 02 give (1 << 8) | 2 = 258.
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    private static long toLong(byte[] scratch) {
        // Each byte is widened to long before shifting, because an int shift masks its count to 5
        // bits and `<< 56` would wrap.
        long b0 = (long) (scratch[0] & 0xFF);
        long b1 = (long) (scratch[1] & 0xFF);
        long b2 = (long) (scratch[2] & 0xFF);
        long b3 = (long) (scratch[3] & 0xFF);
        long b4 = (long) (scratch[4] & 0xFF);
        long b5 = (long) (scratch[5] & 0xFF);
        long b6 = (long) (scratch[6] & 0xFF);
        long b7 = (long) (scratch[7] & 0xFF);
        return (b0 << 56) | (b1 << 48) | (b2 << 40) | (b3 << 32)
                | (b4 << 24) | (b5 << 16) | (b6 << 8) | b7;
    }

    /**
     * Decodes UTF-8 bytes in their one, two and three byte forms into a
     * String; any other byte pattern is rejected.
     */
    private static String decodeUTF(byte[] data)
            throws EOFException, UTFDataFormatException {
        // This is only the initial capacity; the buffer grows as chars are appended.
        StringBuffer str = new StringBuffer(data.length / 2 + 2);
        int p = 0;
        while (p < data.length) {
            if ((data[p] & 0x80) == 0) {
                str.append((char) (data[p++] & 0xff));
            } else if ((data[p] & 0xe0) == 0xc0) {
                // The bounds check makes a lead byte cut off at the end of data throw instead of
                // reading past the array. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                if ((p + 1) < data.length && (data[p + 1] & 0xc0) == 0x80) {
                    str.append((char) (((data[p++] & 0x1f) << 6)
                            | (data[p++] & 0x3f)));
                } else {
                    throw new UTFDataFormatException();
                }
            } else if ((data[p] & 0xf0) == 0xe0) {
                if ((p + 2) < data.length
                        && (data[p + 1] & 0xc0) == 0x80
                        && (data[p + 2] & 0xc0) == 0x80) {
                    // E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    str.append(
                            (char) (((data[p++] & 0x0f) << 12)
                            | ((data[p++] & 0x3f) << 6)
                            | (data[p++] & 0x3f)));
                } else {
                    throw new UTFDataFormatException();
                }
            } else {
                // Continuation bytes (10xxxxxx) arriving as a lead byte, and four-byte leads
                // (11110xxx), land here.
                throw new UTFDataFormatException();
            }
        }
        return str.toString();
    }
}
