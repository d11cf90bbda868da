/*
 * Gives files a total order by modification time, with the abstract pathname breaking ties.
 */
package JPRT.driver;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

class FileComparator implements Comparator<File>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    // Oldest last modified time first, then by name.
    public int compare(File f1, File f2) {
        // lastModified is 0 for a missing or unreadable file, so such files sort first.
        int c = Long.compare(f1.lastModified(), f2.lastModified());
        // Two files compare as 0 only when their pathnames are equal.
        return c != 0 ? c : f1.compareTo(f2);
    }
}
