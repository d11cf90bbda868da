package JPRT.tools;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 test that runs Stats.main in-process with fixed argument strings.
 */
public class StatsTest extends TestCase {

    public StatsTest(String testName) {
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
        TestSuite suite = new TestSuite(StatsTest.class);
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
            System.out.println("Test: java tools.Stats " + args);

            // Invoke the tool
            assertEquals(0, ToolRunner.exitStatus(() -> Stats.main(args.split(" "))));
        }
    }
}
