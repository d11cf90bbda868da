package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Solaris plus SPARC64 constants, to build id(v[,x]).
 */
class SolarisS64 implements SolarisConstants, SparcV9Constants {

    /** Constructs an empty SolarisS64 instance. */
    public SolarisS64() {

    }

    /**
     * Configures for solaris sparcv9.
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using solaris, the
     * specified version, sparcv9, and solaris_sparc
     * "extra" data
     */
    public PlatformID id(final String osVer) {
        // arch and is64 come from SparcV9Constants, giving PlatformID("solaris", osVer, "sparcv9",
        // true, "solaris_sparc").
        return new PlatformID(osname, osVer, arch, is64, (osname + "_sparc"));
    }
}
