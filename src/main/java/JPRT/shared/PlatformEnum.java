package JPRT.shared;

import JPRT.shared.transported.PlatformID;

/**
 * Enumeration of specific tested platforms.
 * For use in brief command line aliases as app arguments.
 */
public enum PlatformEnum implements OsRevNums {

    /*For each solaris (os major rev: 5.x) rev and arch combination, there
     * is both a "digital" revision (ie, 5.10), but
     * also an ISA revision (ie, x64 as in amd_64, i586, etc.).
     */

    //Solaris 32b
    SOLARIS8_S32(new SolarisS32().id(osrev58)),
    /**
     * Each PlatformID is built once, when the enum class initializes. The helper class fixes the
     * OS name, arch and 64-bit flag, and the string is passed as the OS version.
     */
    SOLARIS9_S32(new SolarisS32().id(osrev59)),
    SOLARIS10_S32(new SolarisS32().id(osrev510)),
    SOLARIS11_S32(new SolarisS32().id(osrev511)),

    //Solaris 64b
    SOLARIS8_S64(new SolarisS64().id(osrev58)),
    SOLARIS9_S64(new SolarisS64().id(osrev59)),
    SOLARIS10_S64(new SolarisS64().id(osrev510)),
    SOLARIS11_S64(new SolarisS64().id(osrev511)),

    //Solaris x86 32b
    SOLARIS8_X32(new SolarisX32().id(osrev58)),
    SOLARIS9_X32(new SolarisX32().id(osrev59)),
    SOLARIS10_X32(new SolarisX32().id(osrev510)),
    SOLARIS11_X32(new SolarisX32().id(osrev511)),

    //Solaris x86 64b
    SOLARIS10_X64(new SolarisX64().id(osrev510)),
    SOLARIS11_X64(new SolarisX64().id(osrev511)),

    //Linux
    LINUX249_X32(new LinuxX32().id("2.4.9")),
    LINUX2419_X64(new LinuxX64().id("2.4.19")),
    LINUX2419_I64(new LinuxI64().id("2.4.19")),

    //Windows
    WINDOWS2000_X32(new WindowsX32().id("5")),
    WINDOWS2003_X64(new WindowsX64().id("5.2")),
    WINDOWS2003_I64(new WindowsI64().id("5.2")),

    //Mac
    MACOS10_PPC(new MacPpc().id("10.4"));

    /** PlatformID for this instance. */
    private final PlatformID platform;

    /**
     * Constructs an enum with a specified string name.
     * @param id a specific PlatformID known as a name
     */
    private PlatformEnum(final PlatformID id) {
        this.platform = id;
    }

    /**
     * Returns the platform ID associated with this enum.
     * @return the PlatformID associated with this
     */
    public PlatformID getPlatform() {
        // Returns the single instance built for this constant, shared by every caller.
        return this.platform;
    }
}
