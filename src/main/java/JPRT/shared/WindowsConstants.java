package JPRT.shared;

/**
 * Just defines a constant for the common, shared name of the OS: "windows".
 */
interface WindowsConstants {
    /** OsName, as in WindowsConstants.osname. */
    static final String osname = "windows";
}
