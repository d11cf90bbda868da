package JPRT.xmltransport;

import JPRT.xml.XmlElement;

/**
 * Turns a serialized XmlElement back into a Transportable object.
 */

public interface Parser<T extends Transportable> {
    /**
     * Unpack the passed in XmlElement into an object.
     *
     * @param src -  the serialized form of the object
     * @return -  the unpacked Transportable object
     */
    public abstract <T extends Transportable> T parse(XmlElement src);
}
