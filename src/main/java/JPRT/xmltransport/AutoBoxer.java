package JPRT.xmltransport;

import JPRT.xml.XmlElement;

/**
 * AutoBoxer class will transform from XML to Java class
 */

public class AutoBoxer {

    /**
     * Box a transportable object into an XML element
     *
     * @param t the object to box
     * @return the XmlElement representing the boxed object
     */

    public static XmlElement box(Transportable t) {
        return box(t, "autobox");
    }

    public static XmlElement box(Transportable t, String name) {
        Packer packer = new Packer();
        return packer.pack(t, name);
    }

    /**
     * Unbox a transportable object from an XML element
     *
     * @param elem An XmlElement that represents a transportable object
     * @throws TransformationException on any error
     */

    public static <T extends Transportable> T unbox(XmlElement elem, Class<T> klass) {
        return klass.cast(unbox(elem));
    }

    private static Transportable unbox(XmlElement elem) {
        Transportable retval = null;
        try {
            String parserName = elem.getAttributeValue("parser"); // at present this is the only tag we look at
            if (parserName != null) {
                Class<? extends Parser> c = Class.forName(parserName, false, AutoBoxer.class.getClassLoader()).asSubclass(Parser.class);
                Parser parser = c.newInstance();
                retval = parser.parse(elem);
            }
        } catch (TransformationException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw new TransformationException(e);
        } catch (InstantiationException e) {
            throw new TransformationException(e);
        } catch (IllegalAccessException e) {
            throw new TransformationException(e);
        }
        return retval;
    }
}
