/*
 * Builds a PlatformID for Linux on ia64 from an OS version string.
 */
package JPRT.shared;

import JPRT.shared.transported.PlatformID;

class LinuxI64 implements LinuxConstants, I64Constants {

    public PlatformID id(String osversion) {
        return new PlatformID(osname,osversion,"ia64",true,null);
    }

}
