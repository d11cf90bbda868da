/*
 * Test CustomPacker that writes a field as a nested element named after the field, with its string
 * value in a value attribute, and reads it back the same way.
 */
package JPRT.xmltransport;

import JPRT.xml.XmlElement;
import JPRT.xml.XmlHooks;

import java.lang.reflect.Field;

/**
 * Custom packer used by the tests; stores the field value in a "value" attribute.
 */

class TestCustom implements CustomPacker {

    public void pack(Field field, Object obj, XmlElement dst) {
        try {
            XmlElement fieldElem = XmlHooks.newXmlElement(field.getName());
            // A null field value throws NullPointerException at toString.
            fieldElem.setAttribute("value", field.get(obj).toString());
            dst.addContent(fieldElem);
        } catch (IllegalAccessException e) {
            AutoBoxerTest.fail("pack exception");
        }
    }

    public void unpack(Field field, Object obj, XmlElement src) {
        try {
            XmlElement fieldElem = src.getChild(field.getName());
            String value = fieldElem.getAttributeValue("value");
            // Assigns the raw attribute string, so only String fields fit.
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            AutoBoxerTest.fail("unpack exception");
        }
    }
}
