package JPRT.shared;

/**
 * Used to define constants for shared names within this package
 */
interface OsRevNums {

    /**
     * Interface fields are implicitly public static final, so these are constants.
     */
    final String osrev58 = "5.8";
    final String osrev59 = "5.9";
    final String osrev510 = "5.10";
    final String osrev511 = "5.11";
}
