/*
 * Copies bytes from one stream into another on its own thread, using the inherited copy with the
 * given buffer size; a failure is stored with setException rather than thrown.
 */
package JPRT.shared.external;

import JPRT.shared.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteIOThread extends IOThread {

    private final int bufferSize;
    private final InputStream src;
    private final OutputStream dst;

    public ByteIOThread(InputStream is, OutputStream os, int bufferSize) {
        super();
        src = is;
        dst = os;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        try {
            copy(src, dst, bufferSize);
        } catch (IOException e) {
            // Storing the exception lets the caller join this thread and then rethrow it. The
            // flush pushes out whatever was already copied before the failure.
            setException(e);
            try {
                dst.flush();
            } catch (IOException ioe) {
                Globals.warning(ioe, "IOException doing flush");
            }
        }
    }
}
