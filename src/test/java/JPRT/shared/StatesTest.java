package JPRT.shared;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Unit tests for the <code>StateEnum</code> class.
 */
public class StatesTest extends TestCase {

    /**
     * Constructs a StatesTest test with the specified string name.
     * @param testName the name/label of this test
     */
    public StatesTest(final String testName) {
        super(testName);
    }

    /**
     * No shared fixture; each test only walks StateEnum.values().
     */
    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    /**
     * Returns a test suite containing all StatesTest methods that
     * have a "test" prefix in their name.
     * @return a test suite containing all StatesTest tests
     */
    public static Test suite() {
        // JUnit 3 picks up every public void method whose name starts with "test".
        TestSuite suite = new TestSuite(StatesTest.class);
        return suite;
    }

    /**
     * Test string form availability.
     */
    public void testToString() {

        System.out.println("testToString");

        for (StateEnum s : StateEnum.values()) {
            // Every constant must carry a non-empty label from its constructor argument.
            if (s.toString() == null || s.toString().length() <= 0) {
                fail("State has bad toString() value");
            }
        }
    }

    /**
     * Tests equals method.
     */
    public void testEquals() {
        System.out.println("testEquals");

        for (StateEnum s : StateEnum.values()) {
            if (!s.equals(s)) {
                fail("State equals() is broken");
            }
        }
    }
}
