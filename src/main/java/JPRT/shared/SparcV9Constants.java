package JPRT.shared;

/**
 * Just defines some constants expected of <code>PlatformID</code>, for sparc64.
 */
interface SparcV9Constants {
    /** Sparc-related boolean value for is64, namely, true.  */
    static final boolean is64 = true;
    /** Sparc-related arch id string, namely, sparcv9. */
    static final String arch = "sparcv9";
}
