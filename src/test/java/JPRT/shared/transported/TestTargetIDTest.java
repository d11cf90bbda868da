/*
 * JUnit 3 test case for TestTargetID. testInitialize only prints its name, and testExpandList
 * checks that a fully wildcarded test target expands to at least one target.
 */
package JPRT.shared.transported;

import JPRT.shared.Globals;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test for TestTargetID
 */
public class TestTargetIDTest extends TestCase {

    public TestTargetIDTest(String testName) {
        super(testName);
    }

    @Override protected void setUp() throws Exception {

    }

    @Override protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(TestTargetIDTest.class);
        return suite;
    }

    /**
     * Test of initialize method, of class TestTargetID.
     */
    public void testInitialize() {
        System.out.println("testInitialize");
        // TODO: assert that any @transport fields are recognized/handled correctly
    }

    public void testExpandList() {

        System.out.println("testExpandList");

        System.out.println("TestTargetID.expandList(,)");
	// Sets the global build and test target properties; the test target "*-*-*-TEST" wildcards
	// platform, flavor and VM and fixes the test name.
	Globals.setProperty("JPRT.build.targets", "solaris_sparc");
	Globals.setProperty("JPRT.test.targets", "*-*-*-TEST");
	List<TestTargetID> list = TestTargetID.getAll(
            ProductReleaseID.fromString("mustang"));

        for (TestTargetID t : list) {
            System.out.println("TestTargetID: " + t.toString());
        }

        // The test passes only when getAll returns a list that is neither null nor empty.
        if (list == null) {
            fail("TestTargetID.expandList() failed");
        }
        else if (list.size() <= 0) {
            fail("TestTargetID.expandList() failed");
        }
    }
}
