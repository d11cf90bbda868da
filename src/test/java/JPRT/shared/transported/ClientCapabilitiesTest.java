/*
 * Exercises CapabilitiesID's release and platform checks. Each test builds its own capabilities
 * from every product release in ProductReleaseID.getAll and a single solaris_sparc_5.10 platform
 * for both building and testing, so setUp and tearDown have nothing to do. The release test checks
 * membership by equals. The build test contrasts strict equality with the looser newerThan match,
 * and the test-platform test relies on newerThan alone.
 */
package JPRT.shared.transported;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The test-case ClientCapabilitiesTest will generated all the test
 * methods for CapabilitiesID and arrange them in a test-suite for JUnit.
 *
 */
public class ClientCapabilitiesTest extends TestCase {
    public ClientCapabilitiesTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    /**
     * JUnit 3 gathers every public method whose name starts with "test" into this suite by
     * reflection.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite(ClientCapabilitiesTest.class);
        return suite;
    }

    /**
     * Test of supportsRelease method, of class CapabilitiesID.
     */
    public void testSupportsJdkRelease() {
        System.out.println("supportsJdkRelease");

        PlatformID  platform        = PlatformID.fromString("solaris_sparc_5.10");
        ProductReleaseID jdkRelease = ProductReleaseID.fromString("mustang");
        List<ProductReleaseID> jdks = ProductReleaseID.getAll();
        List<PlatformID> buildPlatforms = new ArrayList<PlatformID>();
        buildPlatforms.add(platform);
        List<PlatformID> testPlatforms = new ArrayList<PlatformID>();
        testPlatforms.add(platform);
        boolean canBuild = true;
        boolean canTest = true;

        // Both flags are true because supportsBuildPlatform and supportsTestPlatform return false
        // without looking at their lists when the matching flag is false.
        CapabilitiesID instance = new CapabilitiesID(canBuild, canTest, jdks, buildPlatforms, testPlatforms);

        boolean expResult = true;
        boolean result = instance.supportsRelease(jdkRelease);
        assertEquals(expResult, result);
        // A client with no release list supports none.
        assertFalse(new CapabilitiesID().supportsRelease(jdkRelease));
    }

    /**
     * Test of supportsBuildPlatform method, of class CapabilitiesID.
     */
    public void testSupportsBuildPlatform() {
        System.out.println("supportsBuildPlatform");

        PlatformID  platform        = PlatformID.fromString("solaris_sparc_5.10");
        List<ProductReleaseID> jdks = ProductReleaseID.getAll();
        List<PlatformID> buildPlatforms = new ArrayList<PlatformID>();
        buildPlatforms.add(platform);
        List<PlatformID> testPlatforms = new ArrayList<PlatformID>();
        testPlatforms.add(platform);
        boolean canBuild = true;
        boolean canTest = true;

        CapabilitiesID instance = new CapabilitiesID(canBuild, canTest, jdks, buildPlatforms, testPlatforms);

        boolean strict = true;
        // With no version word, fromString accepts the first solaris/sparc entry in the platform
        // enum order, whatever its version; the strict check expects that entry not to equal the
        // 5.10 one.
        PlatformID p = PlatformID.fromString("solaris_sparc");
        boolean result = instance.supportsBuildPlatform(p, strict);
        assertEquals(false, result);

        // Non-strict matching goes through newerThan, which needs the same OS, arch and bit width
        // and then compares versions with MiscUtils.isMinimumVersion; the 5.10 entry is expected
        // to pass.
        result = instance.supportsBuildPlatform(p, !strict);
        assertEquals(true, result);
    }

    /**
     * Test of supportsTestPlatform method, of class CapabilitiesID.
     */
    public void testSupportsTestPlatform() {
        System.out.println("supportsTestPlatform");

        PlatformID platform = PlatformID.fromString("solaris_sparc_5.10");
        List<ProductReleaseID> jdks = ProductReleaseID.getAll();
        List<PlatformID> buildPlatforms = new ArrayList<PlatformID>();
        buildPlatforms.add(platform);
        List<PlatformID> testPlatforms = new ArrayList<PlatformID>();
        testPlatforms.add(platform);
        boolean canBuild = true;
        boolean canTest = true;

        CapabilitiesID instance = new CapabilitiesID(canBuild, canTest, jdks, buildPlatforms, testPlatforms);

        boolean expResult = true;
        // supportsTestPlatform always matches through newerThan, so this expects a platform
        // compared with itself to count as supported.
        boolean result = instance.supportsTestPlatform(platform);
        assertEquals(expResult, result);
    }
}
