/*
 * Builds a macosx/ppc PlatformID for a given OS version.
 */
package JPRT.shared;

import JPRT.shared.transported.PlatformID;

class MacPpc {
    public PlatformID id(String osversion) {
        return new PlatformID("macosx", osversion, "ppc", false, null);
    }
}
