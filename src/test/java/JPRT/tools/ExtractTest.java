package JPRT.tools;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 test that runs Extract.main in-process with fixed argument strings.
 */
public class ExtractTest extends TestCase {

    public ExtractTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
        // not implemented
    }

    protected void tearDown() throws Exception {
        // not implemented
    }

    /** Returns the test cases to be included in this test. */
    public static Test suite() {
        TestSuite suite = new TestSuite(ExtractTest.class);
        return suite;
    }

    public void testMain() {
        System.out.println("testMain");

        // Set of testcases to individually process
        String[] argvsets = {
            "-help" // help
        };

        // Each entry is split on single spaces into argv. Only -help is exercised here.
        for (String args : argvsets) {
            System.out.println("Test: java tools.Extract " + args);

            // Invoke the tool
            assertEquals(0, ToolRunner.exitStatus(() -> Extract.main(args.split(" "))));
        }
    }

    /** A missing and a malformed file give the tools' own messages, not a Java exception. */
    public void testUnreadableJobFile() throws Exception {
        LiveSystem s = new LiveSystem();
        File bad = new File(s.dir, "bad.xml");
        LiveSystem.write(bad, "<garbage");
        for (File f : new File[] { new File(s.dir, "nosuch.xml"), bad }) {
            LiveSystem.Result r = s.run("jprt_status", "-f", f.getPath());
            assertTrue(r.out, r.out.contains("Cannot get job status from file: " + f) && !r.out.contains("Exception"));
            r = s.run("jprt_extract", "-print", "user", f.getPath());
            assertEquals(r.out, 9, r.exit);
            assertTrue(r.out, r.out.contains("Cannot get job status from " + f) && !r.out.contains("Exception"));
        }
    }
}
