package JPRT.xmltransport;

import JPRT.xml.XmlElement;

import java.lang.reflect.Field;

/**
 * Packs and unpacks a single field in a custom way.
 */

public interface CustomPacker {

    /**
     * pack a custom field
     * 
     * @param field
     *            the field being packed
     * @param obj
     *            the object being used to pack the field
     * @param dst
     *            the destination xml element
     */
    void pack(Field field, Object obj, XmlElement dst);

    /**
     * unpack a custom field
     * 
     * @param field
     *            the field being unpacked
     * @param obj
     *            the object being used to unpack the field
     * @param src
     *            the source xml element
     */
    void unpack(Field field, Object obj, XmlElement src);

}
