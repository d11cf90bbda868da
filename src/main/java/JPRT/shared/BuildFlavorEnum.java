package JPRT.shared;

import JPRT.shared.transported.BuildFlavorID;

/**
 * Build flavors.
 * There is the toString form, and the enum form.
 */
public enum BuildFlavorEnum {

    PRODUCT  (new BuildFlavorID("product")),
    FASTDEBUG(new BuildFlavorID("fastdebug")),
    DEBUG    (new BuildFlavorID("debug"));

    private BuildFlavorID buildFlavor;

    BuildFlavorEnum(BuildFlavorID b) {
        buildFlavor = b;
    }
    public BuildFlavorID getBuildFlavor() {
        return buildFlavor;
    }

    // Convert from string and return the enum build flavor.
    // Return null if not found.
    public static BuildFlavorEnum fromString(String s) {
        BuildFlavorEnum be = null;
        for (BuildFlavorEnum f : BuildFlavorEnum.values()) {
            // Compares against each flavor ID's string form. A null or unmatched string leaves the
            // result null.
            if (f.buildFlavor.toString().equals(s)) {
                be = f;
            }
        }
        return be;
    }
}
