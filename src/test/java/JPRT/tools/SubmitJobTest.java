/*
 * Runs SubmitJob.main on each sample command line and asserts that the exit status reported
 * through ToolRunner.exitStatus is zero every time.
 */
package JPRT.tools;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SubmitJobTest extends TestCase {
    
    public SubmitJobTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(SubmitJobTest.class);
        return suite;
    }

    /**
     * Test of main method, of class SubmitJob.
     */
    public void testMain() {
        System.out.println("testMain");
        
        // Each entry is one whole command line, split on single spaces in the loop below, so an
        // entry such as "-help -v" would reach main as two arguments.
        String[] argvsets = {
            "-help",
        };
        
        for (String args : argvsets) {
            System.out.println("Test: java tools.SubmitJob " + args);
            assertEquals(0, ToolRunner.exitStatus(() -> SubmitJob.main(args.split(" "))));
        }
        
    }
    
}
