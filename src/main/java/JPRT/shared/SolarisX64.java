package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Solaris plus amd x64 constants, to build id(v[,x]).
 */
class SolarisX64 implements SolarisConstants, X64Constants {

    /** Constructs an empty SolarisX64 instance. */
    public SolarisX64() {

    }

    /**
     * Configures for solaris amd_64 x86.
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using solaris, the
     * specified version, x64, and solaris_i586
     * "extra" data
     */
    public PlatformID id(final String osVer) {
        // The arch and 64-bit flag are literals here, giving PlatformID("solaris", osVer, "x64",
        // true, "solaris_i586").
        return new PlatformID(osname, osVer, "x64", true, (osname + "_i586"));
    }
}
