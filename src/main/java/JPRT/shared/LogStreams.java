package JPRT.shared;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class enables synchronized writing to one or more
 * PrintStreams for job logging from concurrent threads.
 */
class LogStreams {
    /**
     * Always the first stream in the list, and kept there by clear(); null, and left out, when
     * there is no file or it cannot be opened.
     */
    private final PrintStream primary;
    private List<PrintStream> streams = new ArrayList<PrintStream>();

    LogStreams(File f) {
        // printStream returns null when the file cannot be opened.
        primary = (f == null) ? null : printStream(f);
        if (primary != null) {
            streams.add(primary);
        }
    }

    private PrintStream printStream(File f) {
        PrintStream stream = null;
        try {
            // Autoflush is on, so each println reaches the file at once.
            stream = new PrintStream(new FileOutputStream(f), true);
        } catch (IOException e) {
            Globals.detail(e, "Exception printing to stream");
        }
        return stream;
    }

    /**
     * A file that cannot be opened is logged and left out; no exception reaches the caller.
     */
    synchronized void add(File f) {
        PrintStream stream = printStream(f);
        if (stream != null) {
            streams.add(stream);
        }
    }

    /**
     * Afterwards the list holds the primary stream plus at most one stream for f.
     */
    synchronized void reset(File f) {
        clear();
        if (f != null) {
            add(f);
        }
    }

    synchronized void clear() {
        flush();
        // A fresh list keeps only the primary stream; the others are flushed and closed first.
        for (PrintStream stream : streams) {
            if (stream != primary) {
                stream.close();
            }
        }
        streams = new ArrayList<PrintStream>();
        if (primary != null) {
            streams.add(primary);
        }
    }

    synchronized void println(String line) {
        for (PrintStream stream : streams) {
            stream.println(line);
        }
    }

    synchronized void flush() {
        for (PrintStream stream : streams) {
            stream.flush();
        }
    }

    synchronized void close() {
        flush();
        for (PrintStream stream : streams) {
            stream.close();
        }
    }
}
