/*
 * JUnit 3 tests for build targets made from the platform solaris_sparc_5.10 and the product
 * flavor: equality of two separately built targets and the values the two getters return, plus a
 * getAll run over target specs set through Globals properties.
 */
package JPRT.shared.transported;

import JPRT.shared.BuildFlavorEnum;
import JPRT.shared.Globals;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class BuildTargetIDTest extends TestCase {

    public BuildTargetIDTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(BuildTargetIDTest.class);

        return suite;
    }

    /**
     * Test of getAll method, of class BuildTargetID.
     */
    public void testGetAll() {
        System.out.println("getAll");
        // These properties are set on Globals and tearDown does not reset them.
        Globals.setProperty("JPRT.test.targets", "*-*-*-TEST");
        Globals.setProperty("JPRT.build.targets", "solaris_sparc,solaris_sparcv9");
        ProductReleaseID jdkRelease = ProductReleaseID.fromString("mustang");
        // The results are only printed; nothing is asserted, so this test fails only if an
        // exception is thrown.
        List<BuildTargetID> result = BuildTargetID.getAll(jdkRelease);
        for (BuildTargetID bt : result) {
            System.out.println(bt.toString());
        }
    }

    /**
     * JUnit 3 makes a new test instance for each test method, so this field is parsed afresh per
     * test.
     */
    private PlatformID platform = PlatformID.fromString("solaris_sparc_5.10");

    /**
     * Test of equals method, of class BuildTargetID.
     */
    public void testEquals() {
        System.out.println("equals");
        // Two distinct objects with equal parts, so the check is of equals, not identity.
        BuildTargetID o = new BuildTargetID(platform, BuildFlavorEnum.PRODUCT.getBuildFlavor());
        BuildTargetID instance = new BuildTargetID(platform, BuildFlavorEnum.PRODUCT.getBuildFlavor());
        boolean expResult = true;
        boolean result = instance.equals(o);
        assertEquals(expResult, result);
    }

    /**
     * Test of getPlatform method, of class BuildTargetID.
     */
    public void testGetPlatform() {
        System.out.println("getPlatform");
        BuildTargetID instance = new BuildTargetID(platform, BuildFlavorEnum.PRODUCT.getBuildFlavor());
        // A freshly parsed platform, so the check depends on PlatformID comparing by value.
        PlatformID expResult = PlatformID.fromString("solaris_sparc_5.10");
        PlatformID result = instance.getPlatform();
        assertEquals(expResult, result);
    }

    /**
     * Test of getBuildFlavor method, of class BuildTargetID.
     */
    public void testGetBuildFlavor() {
        System.out.println("getBuildFlavor");
        BuildTargetID instance = new BuildTargetID(platform, BuildFlavorEnum.PRODUCT.getBuildFlavor());
        BuildFlavorID expResult = BuildFlavorEnum.PRODUCT.getBuildFlavor();
        BuildFlavorID result = instance.getBuildFlavor();
        assertEquals(expResult, result);
    }
}
