/*
 * JUnit 3 tests that every flavor in BuildFlavorEnum has a non-null toString and equals itself,
 * that "product" parses to the product flavor, and that getAll returns at least one flavor. They
 * print progress to standard output and need no setup or teardown.
 */
package JPRT.shared.transported;

import JPRT.shared.BuildFlavorEnum;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class BuildFlavorIDTest extends TestCase {

    public BuildFlavorIDTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(BuildFlavorIDTest.class);
        return suite;
    }

    public void testToString() {
        System.out.println("testToString");
        for(BuildFlavorEnum be : BuildFlavorEnum.values()) {
            if (be.getBuildFlavor().toString() == null) {
                fail("build flavor has no toString");
            }
        }
    }

    public void testEquals() {
        System.out.println("testEquals");
        // Only reflexive equality is checked; two different flavors are never compared.
        for(BuildFlavorEnum be : BuildFlavorEnum.values()) {
            if (be.getBuildFlavor().equals(be.getBuildFlavor()) == false) {
                fail("build flavor equals fails");
            }
        }
    }

    public void testFromString() {
        System.out.println("testFromString");
        // If fromString returns null, the equals call throws NullPointerException, which JUnit
        // reports as an error rather than a failure.
        if (BuildFlavorID.fromString("product").equals(BuildFlavorEnum.PRODUCT.getBuildFlavor()) == false) {
            fail("cannot get product build flavor from fromString()");
        }
    }

    /**
     * Walks the same getAll list twice under two labels; either pass fails the test only when the
     * list is empty.
     */
    public void testGetAllBuildFlavors() {
        System.out.println("testGetAllBuildFlavors");
        int count = 0;
        for (BuildFlavorID b : BuildFlavorID.getAll()) {
            System.out.println("VM build platform " + b.toString());
            count++;
        }
        if (count <= 0) {
            fail("No build flavors found");
        }

        count = 0;
        for (BuildFlavorID b : BuildFlavorID.getAll()) {
            System.out.println("JDK build platform " + b.toString());
            count++;
        }
        if (count <= 0) {
            fail("No build flavors found");
        }
    }

    public void testGetDefault() {
        System.out.println("testGetDefault");
        if (new BuildFlavorID() == null) {
            fail("cannot get default build flavor");
        }
    }

}
