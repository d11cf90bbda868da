package JPRT.shared;

import JPRT.shared.transported.VmFlavorID;

/**
 * This represents VM flavors that can be built.
 */
public enum VmFlavorEnum {
    /** Client VM. */
    CLIENT(new VmFlavorID("c1")),
    /** Server VM. */
    SERVER(new VmFlavorID("c2"));

    /** Associated flavor encapsuled into a VmFlavorID. */
    private final VmFlavorID vmFlavor;

    /**
     * Constructs a VmFlavorEnum.
     * @param id associated VmFlavorID with this
     */
    private VmFlavorEnum(final VmFlavorID id) {
        this.vmFlavor = id;
    }

    /**
     * Gets the flavor.
     * @return the flavor
     */
    public VmFlavorID getVmFlavor() {
        return this.vmFlavor;
    }

    /**
     * Converts string form to a VmFlavor enum.
     * @param name string name to convert
     * @return matching VmFlavorEnum, or null if not found
     */
    public static VmFlavorEnum fromString(final String name) {
        VmFlavorEnum flavor = null;
        for (VmFlavorEnum e : VmFlavorEnum.values()) {
            // Matches the flavor ID's string form, not the constant name. A null name or no match
            // gives null, and the first match wins.
            if (e.vmFlavor.toString().equals(name)) {
                flavor = e;
                break;
            }
        }
        return flavor;
    }
}
