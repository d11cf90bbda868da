package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.MiscUtils;
import JPRT.shared.ProductReleaseEnum;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

/**
* JDK Release Identifiers
*
*/
public class ProductReleaseID extends ID implements Transportable {

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    public ProductReleaseID() {
        // Transport default. Every field is null until rehydration fills it.
        this(null, null, null);
    }

    // ===== End of Transport =====

    @transport final private String dirName;
    @transport final private String name;
    @transport final private String bootProduct;

    /**
     * Constructor given product and release.
     *
     * @param dirName directory name
     * @param name    name
     * @param boot    boot product
     */
    public ProductReleaseID(String dirName, String name, String boot) {
        super();
        this.dirName     = dirName;
        this.name        = name;
        this.bootProduct = boot;
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        // Only dirName forms the unique string. Two releases that differ only in name or boot
        // product give the same string.
        return dirName;
    }

    /**
     * Returns a list of all products supported by the manager
     *
     * @return a list of all products supported by the manager
     */
    public static List<ProductReleaseID> getAll() {
        List<ProductReleaseID> list = new ArrayList<ProductReleaseID>();
        for (ProductReleaseEnum e : ProductReleaseEnum.values()) {
            list.add(e.getProductRelease());
        }
        return list;
    }

    /**
     * Returns the directory names and names of all product releases
     *
     * @return the directory names and names of all product releases
     */
    public static String listAll() {
        StringBuilder str = new StringBuilder();
        for (ProductReleaseID productRelease : getAll()) {
            // Each release adds its dirName and name, each followed by a space. The result keeps a
            // trailing space.
            str.append(productRelease.dirName);
            str.append(" ");
            str.append(productRelease.name);
            str.append(" ");
        }
        return str.toString();
    }

    /**
     * Returns a JDK release given a string
     *
     * @param name name
     * @return  a JDK relrease, or null if none found
     */
    public static ProductReleaseID fromString(String name) {
        ProductReleaseID result = null;

        // Check for well-defined releases
        ProductReleaseEnum e = ProductReleaseEnum.fromString(name);
        // Only when the name is not an exact release does the best-match fallback run.
        if (e == null) {
            // Name is not a product, so this is probably a build tag or pulse or
            // sandbox area name (something like "05b03_only.frog_beta-x")
            e = ProductReleaseEnum.bestMatch(name);
            if (e != null) {
                // The given string becomes both dirName and name. Only the boot product is taken
                // from the matched release. With no match the result stays null.
                result = new ProductReleaseID(name, name,
                                              e.getProductRelease().bootProduct);
            }
        } else {
            // Exact names return the enum's own instance, not a new one.
            result = e.getProductRelease();
        }
        return result;
    }

    /**
     * Returns the default release identifier
     *
     * @return the default release
     */
    public static ProductReleaseID getDefault() {
        String name = Globals.getDefaultRelease();
        // This is checked only with assertions enabled.
        assert(name != null) : "Default product release cannot be null";
        return ProductReleaseID.fromString(name);
    }

    /**
     * Return the boot product release ID.
     *
     * @return the boot product for the JDK.
     */
    public ProductReleaseID getBootProduct() {
        // Resolved afresh on every call. The result is null when neither lookup in fromString
        // finds a release.
        return fromString(bootProduct);
    }

    /**
     * Returns the full local path for this product
     * @param platform selected platform
     * @return path to local product
     */
    public String getLocalPath(PlatformID platform) {
        return MiscUtils.pathGlue(Globals.getLocalProductArea(platform), dirName);
    }

    /**
     * Returns the directory name for this release
     *
     * @return the product dir
     */
    public String getProductDir() {
        return dirName;
    }

    /**
     * Returns the product name.
     *
     * @return    the product name
     */
    public String getProductName() {
        return name;
    }
}
