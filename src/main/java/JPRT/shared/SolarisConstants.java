package JPRT.shared;

/**
 * Just defines a constant for the common, shared name of the OS: "solaris".
 */
interface SolarisConstants {
    /** OsName, as in SolarisConstants.osname. */
    static final String osname = "solaris";
}
