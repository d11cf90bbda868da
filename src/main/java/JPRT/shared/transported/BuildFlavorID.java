package JPRT.shared.transported;

import JPRT.shared.BuildFlavorEnum;
import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * This ID is used to uniquely identify a product build for a specific flavor
 * of the product.
 */
public class BuildFlavorID extends ID implements Transportable {

    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;
    @transport
    private final String buildFlavor;

    @Override
    public void initialize() {
        assert(transportVer.equals(transportVersion)): "Transport fields have changed";
    }

    /**
     * Unparameterized constructor needed by XML.
     */
    public BuildFlavorID() {
        this("");
    }

    public BuildFlavorID(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    /**
     * Return a string unique to this Transportable object.  This should be
     * overridden by every Transportable.
     * 
     * @return Return a unique string for this Transportable
     */
    @Override
    public String toUniqueString() {
        return buildFlavor;
    }

    public static BuildFlavorID fromString(String name) {
        BuildFlavorID b = null;
        BuildFlavorEnum e = BuildFlavorEnum.fromString(name);
        if (e != null) {
            b = e.getBuildFlavor();
        }
        return b;
    }

    public static List<BuildFlavorID> getAll() {
        List<BuildFlavorID> list = new ArrayList<BuildFlavorID>();
        for(BuildFlavorEnum e : BuildFlavorEnum.values()) {
            list.add(e.getBuildFlavor());
        }
        return list;
    }

    public static List<BuildFlavorID> getAll(String spec) {
        List<BuildFlavorID> list;
        if ("*".equals(spec) || "".equals(spec)) {
            list = getAll();
        } else if (spec.startsWith("{") && spec.endsWith("}")) {
            String[] items = spec.substring(1, spec.length() - 1).split("\\|");
            list = new ArrayList<BuildFlavorID>();
            for (String item : items) {
                BuildFlavorID id = BuildFlavorID.fromString(item.trim());
                if (id != null && list.contains(id) == false) {
                    list.add(id);
                }
            }
        } else {
            list = new ArrayList<BuildFlavorID>();
        }
        return list;
    }
}
