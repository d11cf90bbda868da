package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.MiscUtils;
import JPRT.shared.PlatformEnum;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
* Platform IDs
*
*/
public class PlatformID extends ID implements Transportable {

    /**
     * "_" is not a regex metacharacter, so it is passed to splitID unescaped.
     */
    private static final String IDSEP = "_";
    private static final int POS_OS    = 0;
    private static final int POS_ARCH  = 1;
    private static final int POS_OSREV = 2;
    private static final int POS_COUNT = 3;

    /**
     * Cached by findPlatform under the class lock. It stays null when detection fails, so each
     * later call tries again.
     */
    private static PlatformID thisPlatform = null;

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    public PlatformID() {
        // Empty strings rather than null keep the equals calls in sameOsArch from throwing.
        this( "", "", "", false, null);
    }

    // ===== End of Transport =====

    @transport final private String name;
    @transport final private String version;
    @transport final private String arch;
    @transport final private boolean is64;
    @transport final private String siblingPlatform;
    /**
     * Not transported. It is resolved from siblingPlatform on first use.
     */
    private PlatformID sibling = null;

    /**
     * Constructor given name, revision & architecture.
     *
     * @param name             name
     * @param version          version
     * @param arch             architecture
     * @param is64             true if 64-bit
     * @param siblingPlatform  reference to sibling platform
     */
    public PlatformID(String name, String version, String arch, boolean is64, String siblingPlatform) {
        super();
        this.name    = name;
        this.version = version;
        this.arch    = arch;
        this.is64    = is64;
        this.siblingPlatform = siblingPlatform;
    }

    /**
     * Returns true if this platform is newer than the supplied platform
     * @param p other platform
     * @return  true if we are newer than p.
     */
    public boolean newerThan (PlatformID p) {
        boolean result = false;
        // A different OS, arch or bitness is never newer, whatever the versions.
        if (sameOsArch(p)) {
            // PlatformIDTest expects 5.10 to be newer than 5.9 and an equal version to count as
            // newer.
            result = MiscUtils.isMinimumVersion(version, p.version);
        }
        return result;
    }

    /**
     * Checks if the platform is of the same type.
     *
     * @param p other platform
     * @return  true if same name, cpu type, and bits
     */
    public boolean sameOsArch (PlatformID p) {
        boolean result = false;
        if (name.equals(p.name) && arch.equals(p.arch)) {
            result = is64 == p.is64;
        }
        return result;
    }

    /**
     * Returns the OS name.
     *
     * @return os name
     */
    public String getOsName() {
        return name;
    }

    /**
     * Returns true if the platform is 64-bit, else 32-bit
     *
     * @return true if 64-bit.
     */
    public boolean is64() {
        return is64;
    }

    /**
     * Returns a list of the platforms for a product release.
     *
     * @return list of platforms
     */
    public static List<PlatformID> getAll(ProductReleaseID productRelease) {
        List<PlatformID> list = new ArrayList<PlatformID>();
        for (PlatformEnum e : PlatformEnum.values()) {
            // check for ia64's
            if (! "ia64".equals(e.getPlatform().arch)) {
                list.add(e.getPlatform());
            } else if (! "ppc".equals(e.getPlatform().arch)) {
                list.add(e.getPlatform());
            }
        }
        return list;
    }

    /**
     * Returns a list of platforms given a specification, which is either
     * "*", empty, or of the form {p1|p2|...}.
     *
     * @return list of platforms
     */
    public static List<PlatformID> getAll(ProductReleaseID productRelease, String spec) {
        List<PlatformID> list;
        // A null spec is neither "*" nor "", so it throws at startsWith.
        if ("*".equals(spec) || "".equals(spec)) {
            list = getAll(productRelease);
        } else if (spec.startsWith("{") && spec.endsWith("}")) {
            // Items are trimmed. For example, "{ linux_i586 | solaris_sparc_5.10 }" yields both
            // platforms if known.
            String[] items = spec.substring(1,spec.length()-1).split("\\|");
            list = new ArrayList<PlatformID>();
            for(String item : items) {
                PlatformID id = PlatformID.fromString(item.trim());
                // Unknown names (null) and repeats are dropped, and the first-seen order is kept.
                if (id != null && ! list.contains(id)) {
                    list.add(id);
                }
            }
        } else {
            // invalid string. return empty list
            list = new ArrayList<PlatformID>();
        }
        return list;
    }

    /**
     * Returns a list of all platforms supported by the manager
     *
     * @return a list of all platforms supported by the manager
     */
    private static List<PlatformID> getAll() {
        // This lists every enum platform with no filter. fromString searches this list in enum
        // order.
        List<PlatformID> list = new ArrayList<PlatformID>();
        for (PlatformEnum e : PlatformEnum.values()) {
            list.add(e.getPlatform());
        }
        return list;
    }

    /**
     * Returns a list of all the platforms
     *
     * @return a list of all the platforms
     */
    public static String listAll(ProductReleaseID productRelease) {
        StringBuilder str = new StringBuilder();
        for (PlatformID p : getAll(productRelease)) {
            str.append(p.toString());
            str.append(" ");
        }
        return str.toString();
    }

    /**
     * Returns the sibling platform.
     *
     * @return the corresponding platform
     */
    public PlatformID getSiblingPlatform() {
        // Resolved once and cached. A name that resolves to null is looked up again on each call.
        if (siblingPlatform != null && sibling == null)
            sibling = fromString(siblingPlatform);

        return sibling;
    }

    /**
     * Returns this host's platform
     *
     * @return the platform for this host
     */
    public static synchronized PlatformID findPlatform() {
        if (thisPlatform == null) {
            String osname = Globals.os_name;
            String name = null;
            if ("Linux".equals(osname)) {
                name = "linux";
            } else if ("SunOS".equals(osname)) {
                name = "solaris";
            } else if (osname.startsWith("Windows")) {
                name = "windows";
            } else if (osname.startsWith("Mac")) {
                name = "macosx";
            }
            if (name == null) {
                Globals.warning("Cannot figure out os.name: " + osname);
            } else {
                String osversion = Globals.os_version;
                String osarch    = Globals.os_arch;
                String arch      = osarch;
                // 32-bit Intel names map to i586 and amd64 maps to x64, matching the aliases
                // fromString accepts. Any other os.arch is used as is.
                if ("x86".equals(osarch) ||
                    "i386".equals(osarch) ||
                    "i686".equals(osarch)) {
                    // We are a variant of 32-bit Intel
                    arch = "i586";
                }
                if ("amd64".equals(osarch)) {
                    // We are a variant of 64-bit Intel
                    arch = "x64";
                }
                // This is reached only when os.arch itself is null.
                if (arch == null) {
                    Globals.warning("Don't know about this os.arch: " + osarch);
                } else {
                    // The OS version is matched as a prefix of a platform version. The first enum
                    // entry that matches wins.
                    thisPlatform = PlatformID.fromString(name + IDSEP + arch + IDSEP + osversion);
                    // If the above failed, try without a specific version
                    if (thisPlatform == null) {
                        // With no version, the first enum entry for this OS and arch is taken.
                        thisPlatform = PlatformID.fromString(name + IDSEP + arch);
                    } // else noop
                    if (thisPlatform == null) {
                        Globals.warning("Cannot find PlatformID for this host: name os.version arch: " +
                                        name + " " + osversion + " " + arch);
                    } // else noop
                }
            }
        } // else noop

        return thisPlatform;
    }

    /**
     * Converts the platform to a string of the form
     * [name][arch].
     *
     * @return string
     */
    public String toOsArch() {
        return name + IDSEP + arch;
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        // This is the form fromString parses back, for example solaris_sparc_5.10. It round-trips
        // only if no earlier enum entry's version also starts with this version.
        return name + IDSEP + arch + IDSEP + version;
    }

    /**
     * Creates a new PlatformID instance given a string of the form
     * [name][arch][rev].
     *
     * @param name name
     * @return PlatformID instance, or null
     */
    public static PlatformID fromString(String name) {
        PlatformID found = null;
        String word[] = splitID(name, IDSEP, POS_COUNT);
        int len = word.length;
        if (len >= 2) {
            // Both alias checks run on the arch word. The order does not matter, since neither
            // result equals the other alias.
            if (word[POS_ARCH].equals("amd64")) {
                word[POS_ARCH] = "x64";
            } if (word[POS_ARCH].equals("x86")) {
                word[POS_ARCH] = "i586";
            }
            for (PlatformID p : getAll()) {
                if (word[POS_OS].equals(p.name) &&
                    word[POS_ARCH].equals(p.arch)) {
                    // This is ok only if there's no 3rd word or
                    // the 3rd word is empty or it matches the beginning
                    // of the platform version.
                    if (len < POS_COUNT || word[POS_OSREV].length() <= 0 || p.version.startsWith(word[POS_OSREV])) {
                        found = p;
                        break;
                    }
                }
            }
        }
        return found;
    }
}
