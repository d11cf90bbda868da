/*
 * Holds the OS name shared by the Linux platform classes.
 */
package JPRT.shared;

interface LinuxConstants {
    public static final String osname = "linux";
}
