/*
 * Turns a Transportable object into an XmlElement tree by reflection and rebuilds it again. pack
 * sets type and parser attributes on the root, then packObjectFields walks the class and each
 * superclass that is Transportable. Every @transport field becomes a child named after the field,
 * filled through DataLocation and packItem or through a CustomPacker named in the annotation.
 * unpack reads the type attribute, creates that class with its no-arg constructor, fills fields
 * over the same class walk and calls initialize last. Nulls carry is_null, arrays carry a size
 * attribute and element children, and lists record their concrete class.
 */
package JPRT.xmltransport;

import JPRT.shared.Globals;
import JPRT.xml.XmlElement;
import JPRT.xml.XmlHooks;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Packs Transportable objects into XML elements and unpacks them again,
 * using the fields marked with the transport annotation.
 */

@SuppressWarnings("unchecked") // too many for here
public class Packer implements Parser {
    /**
     * Reads default this attribute to false, so only elements written as null carry it.
     */
    private static final String IS_NULL = "is_null";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String TYPE = "type";
    /**
     * Lets AutoBoxer find this class again by name when it unboxes the root element.
     */
    private static final String PARSER = "parser";
    private static final String SIZE = "size";
    private static final String ELEMENT = "element";


    public Packer() { }

    /**
     * obj must be non-null; checked reflection exceptions are printed and rethrown as
     * TransformationException.
     */
    public XmlElement pack(Transportable obj, String name) {
        try {
            Class clss = obj.getClass();
            XmlElement dest = XmlHooks.newXmlElement(name);
            dest.setAttribute(TYPE, clss.getName());
            dest.setAttribute(PARSER, getClass().getName());
            packObjectFields(obj, dest);
            return dest;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new TransformationException(e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new TransformationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new TransformationException(e);
        }
    }

    // entry point for AutoBoxer
    public Transportable parse(XmlElement src) {
        return unpack(src);
    }

    public Transportable unpack(XmlElement src) {
        Transportable ret = null;
        try {
            if (!src.getAttributeValue(IS_NULL, FALSE).equals(TRUE)) {
                String type = src.getAttributeValue(TYPE);
                // Loads the class without initializing it, using Packer's class loader; a type
                // that is not Transportable makes asSubclass throw ClassCastException.
                Class clss = Class.forName(type, false, Packer.class.getClassLoader()).asSubclass(Transportable.class);
                Object dest = clss.newInstance();
                // Walks from the concrete class up to Object and fills only the levels that are
                // Transportable, the same rule packObjectFields uses, so both sides see the same
                // fields.
                while (clss != null) {
                    if (Transportable.class.isAssignableFrom(clss)) {
                        unpackFields(src, dest, clss);
                    }
                    clss = clss.getSuperclass();
                }
                ret = (Transportable) dest;
                // Runs only after every level's fields are set; a null-marked element skips all of
                // this and yields null.
                ret.initialize();
            }
            return ret;
        } catch (ClassNotFoundException e) {
            Globals.warning(e, "Exception thrown in packer");
            throw new TransformationException(e);
        } catch (InstantiationException e) {
            Globals.warning(e, "Exception thrown in packer");
            throw new TransformationException(e);
        } catch (IllegalAccessException e) {
            Globals.warning(e, "Exception thrown in packer");
            throw new TransformationException(e);
        }
    }

    private void unpackFields(XmlElement src, Object dest, Class clss) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        for (Field f : clss.getDeclaredFields()) {
            f.setAccessible(true);
            transport annotation = f.getAnnotation(transport.class);
            if (annotation != null) {
                String unpackMethod = annotation.value();
                String fieldName = f.getName();
                XmlElement field = src.getChild(fieldName);
                // A field with no child element keeps the value its constructor gave it.
                if (field != null) {
                    // Any value other than #default is taken as a CustomPacker class name, and a
                    // new instance is made for each field.
                    if (unpackMethod.equals("#default")) {
                        unpackItem(new DataLocation(dest, f), field);
                    } else {
                        CustomPacker cp = (CustomPacker) Class.forName(unpackMethod).newInstance();
                        cp.unpack(f, dest, field);
                    }
                }
            }
        }
    }

    /**
     * Nested objects get only a type attribute, not parser, because unpackItem reads them with
     * unpack directly rather than through AutoBoxer.
     */
    private void packObject(Transportable obj, XmlElement dest) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clss = obj.getClass();
        dest.setAttribute(TYPE, clss.getName());
        packObjectFields(obj, dest);
    }

    private void packObjectFields(Transportable obj, XmlElement dest) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clss = obj.getClass();
        while (clss != null) {
            if (Transportable.class.isAssignableFrom(clss)) {
                for (Field f : clss.getDeclaredFields()) {
                    f.setAccessible(true);
                    transport annotation = f.getAnnotation(transport.class);
                    if (annotation != null) {
                        String packMethod = annotation.value();
                        String fieldName = f.getName();
                        // The wrapper element is made here even for custom packers, which fill it;
                        // unpackFields hands the same wrapper back to the custom unpack.
                        XmlElement field = XmlHooks.newXmlElement(fieldName);
                        if (packMethod.equals("#default")) {
                            packItem(f.getName(), new DataLocation(obj, f), field);
                        } else {
                            CustomPacker cp = (CustomPacker) Class.forName(packMethod).newInstance();
                            cp.pack(f, obj, field);
                        }
                        dest.addContent(field);
                    }
                }
            }
            clss = clss.getSuperclass();
        }
    }

    /**
     * Chooses the encoding from the declared type: an int[] holding {1, 2, 3, 4} becomes size="4"
     * with four element children holding 1 to 4, and a null value becomes only is_null="true".
     */
    private void packItem(String name, DataLocation dataLoc, XmlElement field) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class type = dataLoc.type();
        Object obj = dataLoc.get();
        if (obj == null) {
            field.setAttribute(IS_NULL, TRUE);
        } else {
            if (type.isPrimitive() || type.isEnum() || type == String.class) {
                field.addContent(obj.toString());
            } else if (type.isArray()) {
                int size = Array.getLength(obj);
                field.setAttribute(SIZE, Integer.toString(size));
                for (int i = 0; i < size; i++) {
                    XmlElement elem = XmlHooks.newXmlElement(ELEMENT);
                    packItem(name, new DataLocation(obj, i), elem);
                    field.addContent(elem);
                }
            } else if (Transportable.class.isAssignableFrom(type)) {
                // packObject writes the runtime class, so a subclass instance in a field comes
                // back as that subclass.
                packObject((Transportable) obj, field);
            } else if (List.class.isAssignableFrom(type)) {
                packList((List) obj, field);
            } else {
                throw new IllegalArgumentException("Don't know how to pack a " + type);
            }
        }
    }

    private void packList(List list, XmlElement dest) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The concrete class, such as java.util.ArrayList, is stored so unpackItem can create the
        // same kind of list.
        Class clss = list.getClass();
        dest.setAttribute(TYPE, clss.getName());
        for (Object o : list) {
            XmlElement elem = XmlHooks.newXmlElement(ELEMENT);
            if (o != null) {
                if (Transportable.class.isAssignableFrom(o.getClass())) {
                    packObject((Transportable) o, elem);
                } else {
                    throw new IllegalArgumentException("Don't know how to pack a " + o.getClass());
                }
            } else {
                // A null entry keeps its position; unpack returns null for it, so a list [a, null,
                // b] comes back with three entries.
                elem.setAttribute(IS_NULL, TRUE);
            }
            dest.addContent(elem);
        }
    }

    // we are forced to suppress the warning here, and can't suppress it over the statement
    private List<Object> suppressCastWarning(Object list) {
        return (List<Object>) list;
    }

    /**
     * A null-marked element leaves the location untouched, so the target keeps its current value
     * rather than being set to null.
     */
    private void unpackItem(DataLocation dataLoc, XmlElement src) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> type = dataLoc.type();
        if (!src.getAttributeValue(IS_NULL, FALSE).equals(TRUE)) {
            if (type.isPrimitive() || type.isEnum() || type == String.class) {
                String value = src.getText();
                dataLoc.set(value);
            } else if (type.isArray()) {
                // The size attribute must be present and numeric, or Integer.valueOf throws
                // NumberFormatException.
                int size = Integer.valueOf(src.getAttributeValue(SIZE));
                // Slots with no matching child keep the default value of the component type; more
                // children than size would throw ArrayIndexOutOfBoundsException.
                Object a = Array.newInstance(type.getComponentType(), size);  // make sure we use component type here
                List<XmlElement> items = src.getChildren(ELEMENT);
                int index = 0;
                for (XmlElement e : items) {
                    // The recursive call skips null-marked children, so in an array of size 4
                    // whose last two children are null-marked, slots 2 and 3 stay null.
                    unpackItem(new DataLocation(a, index++), e);
                }
                dataLoc.set(a);
            } else if (Transportable.class.isAssignableFrom(type)) {
                Transportable sub = unpack(src);
                dataLoc.set(sub);
            } else if (List.class.isAssignableFrom(type)) {
                String listType = src.getAttributeValue(TYPE);
                // The recorded list class must have a public no-arg constructor.
                List<Object> list = suppressCastWarning(Class.forName(listType, false, Packer.class.getClassLoader()).asSubclass(List.class).newInstance());
                List<XmlElement> items = src.getChildren(ELEMENT);
                for (XmlElement e : items) {
                    Object obj = unpack(e);
                    list.add(obj);
                }
                dataLoc.set(list);
            } else {
                throw new IllegalArgumentException("Don't know how to unpack a " + type);
            }
        }
    }
}
