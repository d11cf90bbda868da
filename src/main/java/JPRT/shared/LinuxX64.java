/*
 * Builds a PlatformID for Linux on x64 from an OS version string.
 */
package JPRT.shared;

import JPRT.shared.transported.PlatformID;

class LinuxX64 implements LinuxConstants, X64Constants {

    public PlatformID id(String osversion) {
        return new PlatformID(osname,osversion,"x64",true,null);
    }

}
