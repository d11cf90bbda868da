package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Aggregates some Windows plus ia64 constants, to build id(v[,x]).
 */
class WindowsI64 implements WindowsConstants, I64Constants {

    /** Constructs an empty WindowsI64 instance. */
    public WindowsI64() {
    }

    /**
     * Configures base ia64 windows. Passes back null for "extra".
     * @param osVer a string version number, such as 5.2
     * @return PlatformID using windows, the
     * specified version, ia64, and null in place of the
     * "extra" data element
     */
    public PlatformID id(final String osVer) {
        // The arch and flag are literals, with no extra element: PlatformID("windows", osVer,
        // "ia64", true, null).
        return new PlatformID(osname, osVer, "ia64", true, null);
    }
}
