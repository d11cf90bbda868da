package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Solaris plus SPARC constants, to build id(v[,x]).
 */
class SolarisS32 implements SolarisConstants, SparcConstants {

    /** Constructs an empty SolarisS32 instance. */
    public SolarisS32() {
    }

    /**
     * Configures for solaris sparc.
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using solaris, the
     * specified version, sparc, and solaris_sparcv9
     * "extra" data
     */
    public PlatformID id(final String osVer) {
        // arch and is64 come from SparcConstants, giving PlatformID("solaris", osVer, "sparc",
        // false, "solaris_sparcv9").
        return new PlatformID(osname, osVer, arch, is64, (osname + "_sparcv9"));
    }
}
