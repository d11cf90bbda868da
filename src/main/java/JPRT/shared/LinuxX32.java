/*
 * Builds a PlatformID for Linux on i586 from an OS version string.
 */
package JPRT.shared;

import JPRT.shared.transported.PlatformID;

class LinuxX32 implements LinuxConstants, X86Constants {

    public PlatformID id(String osversion) {
        return new PlatformID(osname,osversion,"i586",false,null);
    }

}
