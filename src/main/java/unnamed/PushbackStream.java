/*
 * Wraps an input stream so that bytes already read can be pushed back and returned again.
 * Pushed-back bytes sit at the end of buffer, from pos up to its length; pos equal to the length
 * means none are waiting. unread moves pos down, while read and skip consume from pos before
 * turning to the wrapped stream. Mark and reset are not offered.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PushbackStream extends FilterInput {
    public int    pos;
    public byte[] buffer;

    public PushbackStream(InputStream inputstream) {
        this(inputstream, 1);
    }

    private PushbackStream(InputStream inputstream, int i){
        super(inputstream);
        if (i < 0)
            throw new IllegalArgumentException();
        buffer = new byte[i];
        pos = buffer.length;
    }

    public final int available() throws IOException {
        return buffer.length - pos + super.available();
    }

    public final synchronized void close() throws IOException {
        buffer = null;
        super.close();
    }

    public final boolean markSupported() {
        return false;
    }

    public final void reset() throws IOException {
        throw new IOException("Mark not supported in this class");
    }

    public final synchronized int read() throws IOException {
        if (pos < buffer.length)
            return buffer[pos++] & 0xff;
        else
            return super.read();
    }

    public final synchronized int read(byte[] data, int off, int len) throws IOException {
        int num_bytes;
        // Example: with one pushed-back byte and len 4, that byte is copied first and the wrapped
        // stream is asked for the other 3; at end of stream the call still returns 1, and -1 only
        // when nothing was copied.
        num_bytes = Math.min(buffer.length - pos, len);
        if (num_bytes > 0) {
            System.arraycopy(buffer, pos, data, off, num_bytes);
            pos += num_bytes;
            len -= num_bytes;
            off += num_bytes;
        }
        if (len > 0) {
            int i = super.read(data, off, len);
            if (i == -1) {
                if (num_bytes > 0)
                    return num_bytes;
                else
                    return -1;
            }
            num_bytes += i;
        }
        return num_bytes;
    }

    public final synchronized void unread(int byteToPlace) throws IOException {
        // The public constructor gives room for one byte, so a second unread with no read in
        // between fails.
        if (pos <= 0) {
            throw new IOException("Insufficient space in pushback buffer");
        } else {
            buffer[--pos] = (byte)byteToPlace;
        }
    }

    public final synchronized long skip(long num_bytes) throws IOException {
        long org_num_bytes = num_bytes;
        if (num_bytes > 0) {
            // Pushed-back bytes are skipped first; the result counts both those and whatever the
            // wrapped stream skipped.
            int num_bytes_to_skip = (int)Math.min(buffer.length - pos, num_bytes);
            pos += num_bytes_to_skip;
            num_bytes -= num_bytes_to_skip;
            if (num_bytes > 0) {
                num_bytes -= super.skip(num_bytes);
            }
        }
        return org_num_bytes - num_bytes;
    }
}
