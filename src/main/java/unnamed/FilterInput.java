package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the stream wrappers (CLDC has no FilterInputStream). Every call is handed on to the
 * wrapped stream.
 */
public class FilterInput extends InputStream {
    protected InputStream in;

    protected FilterInput(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
