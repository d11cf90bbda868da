package JPRT.shared;

/**
 * Interface fields are implicitly public static final. These values are fixed, not detected from
 * the host.
 */
interface X64Constants {

    /**
     * Boolean: is this a 64 bit machine ?
     */
    boolean is64 = true;

    /**
     * Architecture of this kind.
     */
    String arch = "x64";
}
