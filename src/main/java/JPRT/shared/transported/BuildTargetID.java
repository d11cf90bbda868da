/*
 * Names a build target as a platform paired with a build flavor, and expands target specs of the
 * form platform-flavor into concrete targets. expandList resolves a wildcard platform first
 * through PlatformID.getAll, then a wildcard flavor through BuildFlavorID.getAll, recursing with
 * the concrete name put in, and finally parses a fully concrete spec with fromString. getAll runs
 * expandList over a list of specs and keeps the first occurrence of each target, in order.
 */
package JPRT.shared.transported;

import JPRT.shared.BuildFlavorEnum;
import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Structure to keep up with build targets.  This is all pretty overly fancy
 * and should probably be trimmed down.
 */
public class BuildTargetID extends ID implements Transportable {

    /**
     * Joins platform and flavor both in toUniqueString and in the specs rebuilt for recursion, so
     * splitting and joining must use the same separator.
     */
    private static final String IDSEP = "-";
    /**
     * Indexes into the word array from splitID; POS_COUNT is the number of words asked for.
     */
    private static final int POS_PLATFORM = 0;
    private static final int POS_FLAVOR = 1;
    private static final int POS_COUNT = 2;
    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;
    @transport
    private final PlatformID   platform;
    @transport
    private final BuildFlavorID buildFlavor;

    /**
     * Fails, when assertions are enabled, if the transported version differs from the one this
     * class writes.
     */
    @Override
    public void initialize() {
        assert(transportVer.equals(transportVersion)): "Transport fields have changed";
    }

    /**
     * Unparameterized constructor needed by XML.
     */
    public BuildTargetID() {
        this(Globals.hostPlatform(), BuildFlavorEnum.PRODUCT.getBuildFlavor());
    }

    public BuildTargetID(PlatformID platform, BuildFlavorID buildFlavor) {
        this.platform = platform;
        this.buildFlavor = buildFlavor;
    }

    /**
     * Null is never a wildcard; besides "*", the empty string and a {a|b} set count as one.
     */
    private static boolean wildCard(String x) {
        return x != null && (x.equals("*") || x.equals("")
                || (x.startsWith("{") && x.endsWith("}")));
    }

    public static List<BuildTargetID> expandList(ProductReleaseID productRelease, String wildItem) {

        List<BuildTargetID> list = new ArrayList<BuildTargetID>();
        String word[] = splitID(wildItem, IDSEP, POS_COUNT);

        // The platform is expanded first; each recursive call carries one concrete platform name
        // with the original flavor word, which the next level then expands.
        if (wildCard(word[POS_PLATFORM])) {
            for (PlatformID p : PlatformID.getAll(productRelease, word[POS_PLATFORM])) {
                for (BuildTargetID b : expandList(productRelease, p.toString() + IDSEP + word[POS_FLAVOR])) {
                    // contains uses equals, so a target produced by two expansions is kept once,
                    // at its first position.
                    if (list.contains(b) == false) {
                        list.add(b);
                    }
                }
            }
        } else {
            // Example: spec p-{a|b} has no platform wildcard, so BuildFlavorID.getAll yields a and
            // b, and the recursion parses p-a and p-b through fromString, skipping any name it
            // rejects.
            if (wildCard(word[POS_FLAVOR])) {
                for (BuildFlavorID bf : BuildFlavorID.getAll(word[POS_FLAVOR])) {
                    for (BuildTargetID b : expandList(productRelease, word[POS_PLATFORM] + IDSEP + bf.toString())) {
                        if (list.contains(b) == false) {
                            list.add(b);
                        }
                    }
                }
            } else {
                // Only a fully concrete spec reaches here; one that cannot be parsed gives null
                // and adds nothing.
                BuildTargetID b = BuildTargetID.fromString(wildItem);
                if (b != null && list.contains(b) == false) {
                    list.add(b);
                }
            }
        }
        return list;
    }

    public static List<BuildTargetID> getAll(ProductReleaseID productRelease) {
        return getAll(productRelease, Globals.getBuildTargets());
    }

    /**
     * A null list yields an empty result; order follows the specs, then each spec's expansion,
     * with duplicates across specs dropped.
     */
    public static List<BuildTargetID> getAll(ProductReleaseID productRelease, List<String> wildList) {
        List<BuildTargetID> buildTargets = new ArrayList<BuildTargetID>();
        if (wildList != null) {
            for (String item : wildList) {
                List<BuildTargetID> targetIDs = BuildTargetID.expandList(productRelease, item);
                if (targetIDs != null) {
                    for (BuildTargetID id : targetIDs) {
                        if (buildTargets.contains(id) == false) {
                            buildTargets.add(id);
                        }
                    }
                }
            }
        }
        return buildTargets;
    }

    /**
     * Return a string unique to this Transportable object.  This should be
     * overridden by every Transportable.
     *
     * @return Return a unique string for this Transportable
     */
    @Override
    public String toUniqueString() {
        return platform.toString() + IDSEP + buildFlavor.toString();
    }

    private static BuildTargetID fromString(String name) {
        BuildTargetID target = null;

        // form ID from first and second word
        //
        String[] words = splitID(name, IDSEP, POS_COUNT);

        // Both words must be present and both must parse, otherwise null is returned.
        if (words[POS_PLATFORM] != null && words[POS_FLAVOR] != null) {
            PlatformID p = PlatformID.fromString(words[POS_PLATFORM]);
            BuildFlavorID b = BuildFlavorID.fromString(words[POS_FLAVOR]);
            if (p != null && b != null) {
                target = new BuildTargetID(p, b);
            }
        }

        return target;
    }

    /**
     * Compares platforms only by OS and architecture, but flavors exactly.
     */
    public boolean sameOsArch(BuildTargetID id) {
        return this.platform.sameOsArch(id.platform) && this.buildFlavor.equals(id.buildFlavor);
    }

    public PlatformID getPlatform() {
        return platform;
    }

    public BuildFlavorID getBuildFlavor() {
        return buildFlavor;
    }
}
