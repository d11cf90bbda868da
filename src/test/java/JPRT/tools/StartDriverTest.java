package JPRT.tools;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 test that runs StartDriver.main in-process with fixed argument strings.
 */
public class StartDriverTest extends TestCase {

    public StartDriverTest(String testName) {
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
        TestSuite suite = new TestSuite(StartDriverTest.class);
        return suite;
    }

    public void testMain() {
        System.out.println("testMain");

        // Set of testcases to individually process
        String[] argvsets = {
            "-help" // help
        };

        // Each entry is split on single spaces into argv, so an entry cannot hold an argument that
        // contains a space.
        for (String args : argvsets) {
            System.out.println("Test: java tools.StartDriver " + args);

            // Invoke the tool
            assertEquals(0, ToolRunner.exitStatus(() -> StartDriver.main(args.split(" "))));
        }
    }
}
