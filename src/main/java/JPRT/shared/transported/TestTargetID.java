/*
 * Names one test run as a build target (platform plus build flavor), a VM flavor and a free-form
 * test name, and expands wildcard test-target strings into concrete instances. Target strings have
 * four hyphen-separated words, platform-flavor-vm-name. expandList replaces the first wildcard
 * word with each matching value and recurses until no wildcard is left, then fromString parses the
 * concrete string. getAll and getRegTests run expandList over every item of a list and merge the
 * results without repeats, and getJavaArgs turns the platform and VM flavor into java launcher
 * switches.
 */
package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable type for specifying a test target. A test target
 * specifies a single build target plus a test name. A test name is an
 * arbitrary string intended to uniquely identify both the test and
 * the test configuration.
 */

public class TestTargetID extends ID
                          implements Transportable {

    /**
     * Separator between the words, both in toUniqueString and in the target strings that
     * expandList and fromString split.
     */
    private static final String IDSEP = "-";

    /**
     * Word positions in a split target string; POS_COUNT is how many words splitID is asked for.
     */
    private static final int POS_PLATFORM =  0;
    private static final int POS_FLAVOR   =  1;
    private static final int POS_VM       =  2;
    private static final int POS_NAME     =  3;
    private static final int POS_COUNT    =  4;

    @transport
    private final String   testName;

    @transport
    private final PlatformID platform;

    @transport
    private final BuildFlavorID buildFlavor;

    @transport
    private final VmFlavorID vmFlavor;

    @transport
    private final BuildTargetID buildTargetID;

    // ------------------------------------- transport boilerplate
    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;

    /**
     * The assert runs only when assertions are enabled, so with them off a version mismatch passes
     * silently.
     */
    public void initialize() {
        // Check that the transported field layout matches this version.
        assert transportVer.equals(transportVersion) : "Transport fields have changed";
    }
    // ------------------------------------- end of transport boilerplate

    public TestTargetID() {
        // Builds a placeholder with a default build target, an empty VM flavor and an empty test
        // name.
        this(new BuildTargetID(), new VmFlavorID(), "");
    }

    /**
     * platform and buildFlavor are read out of t, so they always agree with buildTargetID; t must
     * not be null.
     */
    public TestTargetID(BuildTargetID t, VmFlavorID v, String n) {
        this.buildTargetID = t;
        this.testName = n;
        platform = t.getPlatform();
        this.buildFlavor = t.getBuildFlavor();
        this.vmFlavor = v;
    }

    /**
     * Gives the platform as OS-arch, then build flavor, VM flavor and test name, joined by
     * hyphens.
     */
    @Override public String toUniqueString() {
        return platform.toOsArch() + IDSEP +
            buildFlavor + IDSEP +
            vmFlavor + IDSEP +
            testName;
    }

    /**
     * True for "*", for an empty word and for a "{...}" choice list; null is never a wildcard, so
     * a missing word falls through to fromString, which rejects it.
     */
    private static boolean wildCard(String x) {
        return ((x != null) && (x.equals("*") ||
                                x.equals("") ||
                                x.startsWith("{") &&
                                x.endsWith("}")));
    }

    /**
     * Only the first wildcard word, checked in the order platform, flavor, VM, is expanded per
     * call, and each substitution leaves one wildcard fewer, so the recursion ends once all three
     * are concrete. Example: "*-*-*-TEST" becomes "p-*-*-TEST" for each platform p, then
     * "p-f-*-TEST" for each flavor f, then "p-f-v-TEST" for each VM v, which is parsed. The test
     * name is never expanded.
     */
    private static List<TestTargetID> expandList(ProductReleaseID productRelease, String wildItem) {

        List<TestTargetID> list = new ArrayList<TestTargetID>();

        String [] word = splitID(wildItem, IDSEP, POS_COUNT);

        if (wildCard(word[POS_PLATFORM])) {
            // The platform choices depend on productRelease, with the word itself passed as the
            // pattern.
            for (PlatformID p : PlatformID.getAll(productRelease, word[ POS_PLATFORM ])) {
                for (TestTargetID t : expandList(productRelease, p.toString() + IDSEP +
                                                 word[POS_FLAVOR]   + IDSEP +
                                                 word[POS_VM]       + IDSEP +
                                                 word[POS_NAME] )) {
                    // Different expansions can yield the same target, so repeats are dropped here
                    // with contains, a linear scan.
                    if (!list.contains(t))
                        list.add(t);
                }
            }
        }
        else if (wildCard(word[POS_FLAVOR])) {
            // Build flavor choices come from the pattern alone, not from the release or platform.
            for (BuildFlavorID bf : BuildFlavorID.getAll(word[ POS_FLAVOR ])) {
                for (TestTargetID t : expandList(productRelease, word[ POS_PLATFORM ] + IDSEP +
                                                 bf.toString() + IDSEP +
                                                 word[POS_VM]       + IDSEP +
                                                 word[POS_NAME] )) {
                    if (!list.contains(t))
                        list.add(t);
                }
            }
        }
        else if (wildCard(word[POS_VM])) {
            // VM choices depend on the platform, which is already concrete at this point, so the
            // platform word is parsed to ask VmFlavorID which VMs it has.
            PlatformID p = PlatformID.fromString(word[ POS_PLATFORM ]);
            for (VmFlavorID vm : VmFlavorID.getAll(p, word[ POS_VM ])) {
                for (TestTargetID t : expandList(productRelease, word[ POS_PLATFORM ] + IDSEP +
                                                 word[POS_FLAVOR]   + IDSEP +
                                                 vm.toString() + IDSEP +
                                                 word[POS_NAME] )) {
                    if (!list.contains(t))
                        list.add(t);
                }
            }
        }
        else {
            // With no wildcard left, an unparsable or incomplete string gives null and adds
            // nothing.
            TestTargetID t = fromString(wildItem);
            if ((t != null) && !list.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * Expands the test target list held in Globals.
     */
    public static List<TestTargetID> getAll(ProductReleaseID productRelease) {
        return getAll(productRelease, Globals.getTestTargets());
    }

    /**
     * Returns null for a null list and an empty list when nothing matches; results keep the order
     * of the input items and of first appearance.
     */
    public static List<TestTargetID> getAll(ProductReleaseID productRelease, List<String> wildList) {
        ArrayList<TestTargetID> testTargets = null;

        if (wildList != null) {
            testTargets = new ArrayList<TestTargetID>();
            for (String item : wildList) {
                List<TestTargetID> targetIDs = expandList(productRelease, item);
                if (targetIDs != null)
                    for (TestTargetID id : targetIDs)
                        if (!testTargets.contains(id))
                            testTargets.add(id);
            }
        }
        return testTargets;
    }

    /*
     * Expands each (possibly wildcarded) item of the given list into
     * test targets, dropping duplicates. Returns null for a null list.
     */
    public static List<TestTargetID> getRegTests(ProductReleaseID productRelease, List<String> list) {

        ArrayList<TestTargetID> testTargets = null;

        if (list != null) {
            testTargets = new ArrayList<TestTargetID>();
            for (String item : list) {
                List<TestTargetID> targetIDs = expandList(productRelease, item);
                if (targetIDs != null)
                    for (TestTargetID id : targetIDs)
                        if (!testTargets.contains(id))
                            testTargets.add(id);
            }
        }
        return testTargets;
    }

    private static TestTargetID fromString(String t) {

        TestTargetID target = null;

        // A word that splitID leaves null counts as missing; all four words must be present or
        // null is returned.
        String [] word = splitID(t, IDSEP, POS_COUNT);
        if ((word[POS_PLATFORM] != null) &&
            (word[POS_FLAVOR]   != null)) {

            BuildTargetID bt = new BuildTargetID(
                PlatformID.fromString(word[POS_PLATFORM]),
                BuildFlavorID.fromString(word[POS_FLAVOR])
                );

            if ((word[POS_VM]   != null) &&
                (word[POS_NAME] != null)) {
                target = new TestTargetID(bt, VmFlavorID.fromString(word[POS_VM]), word[POS_NAME]);
            }
        }
        return target;
    }

    public PlatformID getPlatform() {
        return platform;
    }

    public BuildFlavorID getBuildFlavor() {
        return buildFlavor;
    }

    public VmFlavorID getVmFlavor() {
        return vmFlavor;
    }

    public String getTestName() {
        return testName;
    }

    public BuildTargetID getBuildTargetID() {
        return buildTargetID;
    }

    /**
     * On a 64-bit Solaris platform "-d64" comes first; then "-client" or "-server" follows by VM
     * flavor, and a flavor that is neither adds no VM switch, so the list may be empty.
     */
    public List<String> getJavaArgs() {
	List<String> javaArgs = new ArrayList<String>();
	if("solaris".equals(platform.getOsName()) && platform.is64()) {
	    javaArgs.add("-d64");
	}
	if (vmFlavor.isClient()) {
	    javaArgs.add("-client");
	} else if (vmFlavor.isServer()) {
	    javaArgs.add("-server");
	}
	return javaArgs;
    }	
}
