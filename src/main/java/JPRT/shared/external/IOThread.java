package JPRT.shared.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A thread that copies a stream; the first copy failure is kept for the joining thread to
 * rethrow.
 */
public abstract class IOThread extends Thread {

    private volatile IOException exception;

    protected IOThread() {
        super();
    }

    /**
     * Copy src to dst until end of file, then flush dst. dst is not closed.
     */
    protected void copy(InputStream src, OutputStream dst, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = src.read(buffer)) != -1) {
            dst.write(buffer, 0, n);
        }
        dst.flush();
    }

    protected void setException(IOException e) {
        if (exception == null) {
            exception = e;
        }
    }

    /**
     * Throw the recorded copy failure, if any.
     */
    public void rethrow() throws IOException {
        if (exception != null) {
            throw exception;
        }
    }
}
