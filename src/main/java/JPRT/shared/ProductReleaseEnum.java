package JPRT.shared;

import JPRT.shared.transported.ProductReleaseID;

/**
 * Enumeration of the product releases that JPRT supports.
 */
public enum ProductReleaseEnum {
    /* These have a directory base name and a friendly string name.
     */
    /** J2SE 1.4.2 / Mantis. */
    JDK142(new ProductReleaseID("j2sdk1.4.2", "mantis", "j2sdk1.4.1")),
    /** J2SE 1.5.0 / Tiger. */
    JDK5(new ProductReleaseID("jdk1.5.0", "tiger", "j2sdk1.4.2")),
    /** J2SE 1.6.0 / Mustang. */
    JDK6(new ProductReleaseID("jdk1.6.0", "mustang", "jdk1.5.0")),
    /** J2SE 1.7.0 / Dolphin. */
    JDK7(new ProductReleaseID("jdk1.7.0", "dolphin", "jdk1.6.0")),
    /** J2SE 1.8.0 / jdk8. */
    JDK8(new ProductReleaseID("jdk1.8.0", "jdk8", "jdk1.7.0")),
    /** J2SE 2.0.0 / FUTURE; this is a made-up name! */
    FUTURE(new ProductReleaseID("jdk2.0.0", "future", "jdk1.8.0"));

    /** Product release ID for this instance. */
    private final ProductReleaseID release;

    /**
     * Constructs a ProductReleaseEnum.
     *
     * @param p the product ID for this
     */
    ProductReleaseEnum(final ProductReleaseID p) {
        // Each constant's third argument is the directory name of the release declared just before
        // it, e.g. JDK6 gives "jdk1.5.0".
        this.release = p;
    }

    /**
     * Returns the product release ID for this instance.
     *
     * @return the product release ID for this
     */
    public ProductReleaseID getProductRelease() {
        return this.release;
    }

    /**
     * Converts from string form to enum equivalent.
     * @param name string to convert, for example "jdk1.6.0" or "mustang"
     * @return ProductReleaseEnum equivalent
     */
    public static ProductReleaseEnum fromString(final String name) {
        ProductReleaseEnum prEnum = null;
        for (ProductReleaseEnum e : ProductReleaseEnum.values()) {
            ProductReleaseID r = e.release;
            // Exact match on either the directory or the friendly name, so "jdk1.6.0" and
            // "mustang" both give JDK6. No match, or a null name, gives null.
            if (r.getProductDir().equals(name) || r.getProductName().equals(name)) {
                prEnum = e;
                break;
            }
        }
        return prEnum;
    }

    /**
     * Finds the first enum whose directory or friendly name is a prefix of
     * the given string.
     * @param name string to convert, for example "jdk1.6.0" or "mustang"
     * @return ProductReleaseEnum equivalent
     */
    public static ProductReleaseEnum bestMatch(final String name) {

        ProductReleaseEnum prEnum = null;
        for (ProductReleaseEnum e : ProductReleaseEnum.values()) {
            ProductReleaseID r = e.release;
            // Prefix match in declaration order that stops at the first hit, so "jdk1.6.0_10"
            // gives JDK6. A null name throws NullPointerException.
            if (name.startsWith(r.getProductDir()) || name.startsWith(r.getProductName())) {
                prEnum = e;
                break;
            }
        }
        return prEnum;
    }

}
