package JPRT.shared;

/**
 * Just defines some constants expected of <code>PlatformID</code>.
 */
interface SparcConstants {
    /** Sparc-related boolean value for is64, namely, false.  */
    static final boolean is64 = false;
    /** Sparc-related arch id string, namely, sparc. */
    static final String arch = "sparc";
}
