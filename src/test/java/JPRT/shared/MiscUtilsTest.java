/*
 * JUnit 3 tests for MiscUtils, covering version comparison by isMinimumVersion and reading the
 * tail of a UTF-8 log of multi-byte characters through lastLines.
 */
package JPRT.shared;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test miscellaneous utility routines not implemented elsewhere - not
 * all routines are tested here.
 */
public class MiscUtilsTest extends TestCase {

    public MiscUtilsTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(MiscUtilsTest.class);

        return suite;
    }

    /**
     * Test of isMinimumVersion method, of class MiscUtils.
     */
    public void testIsMinimumVersion() {
        System.out.println("testIsMinimumVersion");

        // Comparison stops at the first part that differs: 2 against 7 fails, 7.6 fails at its
        // second part, and 7.7 against 2.1 passes at its first.
        if (MiscUtils.isMinimumVersion("2.1", "7.7")) {
            fail("2.1 is not a minimum version for 7.7");
        }

        if (MiscUtils.isMinimumVersion("7.6", "7.7")) {
            fail("2.1 is not a minimum version for 7.7");
        }

        if (!MiscUtils.isMinimumVersion("7.7", "2.1")) {
            fail("7.7 is a minimum version for 2.1");
        }
    }

    /**
     * The tail of a log of two-byte characters, longer than the part that lastLines skips.
     */
    public void testLastLinesOfMultiByteLog() throws Exception {
        File log = File.createTempFile("jprt", ".log");
        log.deleteOnExit();
        // Each line holds eight two-byte characters, so the file is 1990 bytes, and lastLines with
        // one line skips 1478 of them, landing partway through the text.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9 ").append(i).append('\n');
        }
        Files.write(log.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        final String[] tail = new String[1];
        // lastLines runs on a daemon thread and the test waits at most ten seconds for it; only
        // the last line, with its characters intact, is expected.
        Thread t = new Thread(() -> tail[0] = MiscUtils.lastLines(log.getPath(), 1));
        t.setDaemon(true);
        t.start();
        t.join(10000);
        assertEquals("\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9 99\n", tail[0]);
    }
}
