package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Solaris plus x86 constants, to build id(v[,x]).
 */
class SolarisX32 implements SolarisConstants, X86Constants {

    /** Constructs an empty SolarisX32 instance. */
    public SolarisX32() {

    }

    /**
     * Configures for solaris 32-bit x86.
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using solaris, the
     * specified version, i586, and solaris_x64 "extra"
     * data
     */
    public PlatformID id(final String osVer) {
        // The arch and 64-bit flag are literals here, giving PlatformID("solaris", osVer, "i586",
        // false, "solaris_x64").
        return new PlatformID(osname, osVer, "i586", false, (osname + "_x64"));
    }
}
