/*
 * Holds a VM flavor name and resolves names and wildcard specs to flavors through VmFlavorEnum.
 * getAll(platform, spec) is the expansion step that TestTargetID uses for the VM word. isClient
 * and isServer compare this flavor against the enum's client and server instances.
 */
package JPRT.shared.transported;

import JPRT.shared.ID;
import JPRT.shared.VmFlavorEnum;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable type for identifying VM flavors.
 *
 */

public class VmFlavorID  extends ID
                         implements Transportable {

    @transport
    private final String vmFlavor;

    // ------------------------------------- transport boilerplate
    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;

    public void initialize() {
	// Check that the transported field layout matches this version.
        assert transportVer.equals(transportVersion) : "Transport fields have changed";
    }
    // ------------------------------------- end of transport boilerplate

    public VmFlavorID() {
        this("");
    }

    public VmFlavorID(String vmFlavor) {
        this.vmFlavor = vmFlavor;
    }

    @Override public String toUniqueString() {
        return vmFlavor;
    }

    public static VmFlavorID fromString(String name) {

        VmFlavorID v = null;
        // An unknown name gives null rather than a new flavor.
        VmFlavorEnum e = VmFlavorEnum.fromString(name);
        if (e != null) {
            v = e.getVmFlavor();
        }
        return v;
    }

    public static List<VmFlavorID> getAll(PlatformID platform) {

        List<VmFlavorID> list = new ArrayList<VmFlavorID>();
        // Platforms that are not 64-bit get client first, then server; 64-bit platforms get server
        // only.
        if (!platform.is64())
            list.add(VmFlavorEnum.CLIENT.getVmFlavor());
        list.add(VmFlavorEnum.SERVER.getVmFlavor());
        return list;
    }

    public static List<VmFlavorID> getAll(PlatformID p, String spec) {

        List<VmFlavorID> list = null;

        // The wildcards "*" and "" give the platform defaults. "{a|b}" gives the listed flavors
        // after trimming, in order, with unknown names and repeats dropped and no check against
        // the platform. Any other spec gives an empty list.
        if ("*".equals(spec) || "".equals(spec)) {
            list = getAll(p);
        }
        else if (spec.startsWith("{") && spec.endsWith("}")) {
            // Example: "{ a | b }" loses its braces and splits on the bar into " a " and " b ",
            // which are trimmed below.
            String [] items = spec.substring(1, spec.length() - 1).split("\\|");
            list = new ArrayList<VmFlavorID>();
            for (String item : items) {
                VmFlavorID id = VmFlavorID.fromString(item.trim());
                if (id != null && !list.contains(id))
                    list.add(id);
            }
        }
        else
            list = new ArrayList<VmFlavorID>();

        return list;
    }

    public boolean isClient() {
        return this.equals(VmFlavorEnum.CLIENT.getVmFlavor());
    }

    public boolean isServer() {
        return this.equals(VmFlavorEnum.SERVER.getVmFlavor());
    }
}
