package JPRT.shared.transported;

import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.List;

/**
 * Client CapabilitiesID
 *
 */
public class CapabilitiesID extends ID implements Transportable {

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    public CapabilitiesID() {
        // The lists start null. toUniqueString and supportsRelease skip null lists; the platform
        // checks iterate theirs only when canBuild or canTest is true.
        this(false, false, null, null, null);
    }

    // ===== End of Transport =====

    @transport final private boolean canBuild;
    @transport final private boolean canTest;
    @transport final private List<ProductReleaseID> productReleases;
    @transport final private List<PlatformID> buildPlatforms;
    @transport final private List<PlatformID> testPlatforms;

    /**
     * Constructs a new CapabilitiesID instance
     *
     * @param canBuild whether this client can build
     * @param canTest whether this client can test
     * @param productReleases products supported
     * @param buildPlatforms build platforms supported by this client
     * @param testPlatforms test platforms supported
     */
    public CapabilitiesID(boolean canBuild, boolean canTest, List<ProductReleaseID> productReleases, List<PlatformID> buildPlatforms, List<PlatformID> testPlatforms) {
        super();
        this.canBuild = canBuild;
        this.canTest = canTest;
        // The lists are kept as given, not copied, so later changes by the caller show through
        // here.
        this.productReleases = productReleases;
        this.buildPlatforms = buildPlatforms;
        this.testPlatforms = testPlatforms;
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        // List order matters. For example, canBuild only, one release R and build platforms [P]
        // give "{canBuild,R,,buildPlatforms[P,]}". The doubled comma comes from each release
        // ending in "," before ",buildPlatforms[".
        StringBuilder s = new StringBuilder("{");
        if (canBuild) {
            s.append("canBuild,");
        }
        if (canTest) {
            s.append("canTest,");
        }
        if (productReleases != null) {
            for (ProductReleaseID productRelease : productReleases) {
                s.append(productRelease.toString());
                s.append(",");
            }
        }
        if (buildPlatforms != null) {
            s.append(",buildPlatforms[");
            for (PlatformID p : buildPlatforms) {
                s.append(p.toString());
                s.append(",");
            }
            s.append("]");
        }
        if (testPlatforms != null) {
            s.append(",testPlatforms[");
            for (PlatformID p : testPlatforms) {
                s.append(p.toString());
                s.append(",");
            }
            s.append("]");
        }
        s.append("}");
        return s.toString();
    }

    /**
     * Checks if this client supports the specified product release.
     *
     * @param productRelease product release
     * @return true if supports
     */
    public boolean supportsRelease(ProductReleaseID productRelease) {
        boolean result = false;
        // The first equal entry ends the scan. An empty or missing list gives false.
        if (productReleases != null) {
            for (ProductReleaseID release : productReleases) {
                if (release.equals(productRelease)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks if the this client is able to build on the specified platform
     *
     * @param platform platform
     * @param strict whether to do a strict match
     * @return true if can build on this platform
     */
    public boolean supportsBuildPlatform(PlatformID platform, boolean strict) {
        boolean result = false;
        // A client with canBuild false supports no build platform, whatever its list holds.
        if (canBuild) {
            for (PlatformID p : buildPlatforms) {
                // Strict asks for an equal platform. Otherwise any listed platform with the same
                // OS, arch and bitness whose version is at least the requested one will do.
                if (strict) {
                    if (p.equals(platform)) {
                        result = true;
                        break;
                    }
                } else if (p.newerThan(platform)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks if the this client is able to test on the specified platform
     *
     * @param platform platform
     * @return true if can test on this platform
     */
    public boolean supportsTestPlatform(PlatformID platform) {
        boolean result = false;
        // Test platforms are always matched non-strictly, the same way as non-strict build
        // matching.
        if (canTest) {
            for (PlatformID p : testPlatforms) {
                if (p.newerThan(platform)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
