package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Windows plus x86 constants, to build id(v[,x]).
 */
class WindowsX32 implements WindowsConstants, X86Constants {

    /** Constructs an empty WindowsX32 instance. */
    public WindowsX32() {
    }

    /**
     * Configures base x86 windows. Passes back null for "extra".
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using windows, the
     * specified version, i586, and null in place of the "extra" data element
     */
    public PlatformID id(final String osVer) {
        // The arch and flag are literals, with no extra element: PlatformID("windows", osVer,
        // "i586", false, null).
        return new PlatformID(osname, osVer, "i586", false, null);
    }
}
