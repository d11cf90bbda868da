package JPRT.shared.transported;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The test-case PlatformIDTest will generated all the test
 * methods for PlatformID and arrange them in a test-suite for JUnit.
 *
 */
public class PlatformIDTest extends TestCase {
    public PlatformIDTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(PlatformIDTest.class);
        return suite;
    }

    /**
     * Test of newerThan method, of class PlatformID.
     */
    public void testNewerThan() {
        System.out.println("newerThan");
        // "5.10" against "5.9" checks that versions are not compared as plain text.
        PlatformID p = PlatformID.fromString("solaris_sparc_5.9");
        PlatformID instance = PlatformID.fromString("solaris_sparc_5.10");

        boolean expResult = true;
        boolean result = instance.newerThan(p);
        assertEquals(expResult, result);

        // eq
        assertEquals(expResult, instance.newerThan(instance));

        // !gt
        assertEquals(expResult, !p.newerThan(instance));
    }

}
