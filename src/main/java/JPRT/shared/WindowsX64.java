package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Windows plus amd x64 constants, to build id(v[,x]).
 */
class WindowsX64 implements WindowsConstants, X64Constants {

    /** Constructs an empty WindowsX64 instance. */
    public WindowsX64() {

    }

    /**
     * Configures base amd_64 windows. Passes back null for "extra".
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using windows, the
     * specified version, x64, and null in place of the "extra" data element
     */
    public PlatformID id(final String osVer) {
        // The arch and flag are literals, with no extra element: PlatformID("windows", osVer,
        // "x64", true, null).
        return new PlatformID(osname, osVer, "x64", true, null);
    }
}
