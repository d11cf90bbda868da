package JPRT.shared.transported;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The test-case JobIDTest will generated all the test
 * methods for JobID and arrange them in a test-suite for JUnit.
 *
 */
public class JobIDTest extends TestCase {
    public JobIDTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(JobIDTest.class);

        return suite;
    }

    /**
     * Test of initialize method, of class JobID.
     */
    public void testInitialize() {
        // Nothing is asserted here. The test passes unless printing throws.
        System.out.println("initialize");
    }

    /**
     * Test of getIdleJobID method, of class JobID.
     */
    public void testGetIdleJobID() {
        // Nothing is asserted here.
        System.out.println("getIdleJobID");
    }

    /**
     * Test of toString method, of class JobID.
     */
    public void testToString() {
        System.out.println("toString");

        JobID instance = new JobID();

        String expResult = instance.toString();
        String result = instance.toString();
        // This compares toString with itself, so it passes unless toString throws.
        assertEquals(expResult, result);
    }

    /**
     * Test of fromString method, of class JobID.
     */
    public void testFromString() {
        System.out.println("fromString");

        JobID job = new JobID();
        String id = job.toString();

        JobID expResult = job;
        JobID result = JobID.fromString(id);
        // This round-trips through the string form. It relies on the default "unknown" values
        // holding no ".".
        assertEquals(expResult.toString(), result.toString());
    }

    /**
     * Test of equals method, of class JobID.
     */
    public void testEquals() {
        System.out.println("equals");
        
        JobID instance = new JobID();
        JobID job = JobID.fromString(instance.toString());

        boolean expResult = true;
        // This needs equals to hold between a parsed instance and the one it was printed from.
        boolean result = instance.equals(job);
        assertEquals(expResult, result);
    }

    /**
     * Test of getYear method, of class JobID.
     */
    public void testGetYear() {
        System.out.println("getYear");

        JobID instance = new JobID();

        // The default stamp is the current time.
        String expResult = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        String result = instance.getYear();
        assertEquals(expResult, result);
    }

}
