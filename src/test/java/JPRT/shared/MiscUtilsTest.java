package JPRT.shared;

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

        // Parts are compared numerically from left to right. "7.6" against "7.7" is decided at the
        // second part.
        if (MiscUtils.isMinimumVersion("2.1", "7.7")) {
            fail("2.1 is not a minimum version for 7.7");
        }

        if (MiscUtils.isMinimumVersion("7.6", "7.7")) {
            fail("2.1 is not a minimum version for 7.7");
        }

        // A larger first part settles the result, so later parts are never compared.
        if (!MiscUtils.isMinimumVersion("7.7", "2.1")) {
            fail("7.7 is a minimum version for 2.1");
        }
    }
}
