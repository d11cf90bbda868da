/*
 * Gives one read/write view over either a field of an object or a slot of an array, so Packer can
 * handle both the same way. The constructor used fixes the mode: a null field means array mode,
 * and type, get and set all branch on that. get turns primitive and enum values into strings and
 * set parses them back, so the XML side only sees text for those kinds, while other values pass
 * through as objects.
 */
package JPRT.xmltransport;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * This class hides the difference between a field of an object and an entry in an array/list
 */

public class DataLocation {

    private final Object obj;
    private final Field field;
    /**
     * Only meaningful in array mode; field mode leaves it at 0.
     */
    private final int index;

    public DataLocation(Object obj, Field field) {
        this.obj = obj;
        this.field = field;
        this.index = 0;
    }

    public DataLocation(Object array, int index) {
        this.obj = array;
        this.index = index;
        this.field = null;
    }

    /**
     * Returns the declared type of the field, or the component type of the array (int.class for an
     * int[]); Packer picks its encoding from this, not from the runtime class of the value.
     */
    public Class<?> type() {
        Class<?> c;
        if (field != null) {
            c = field.getType();
        } else {
            c = obj.getClass().getComponentType();
        }
        return c;
    }

    // gets the contained data in string form if necessary
    public Object get() throws IllegalAccessException {
        Object o;
        if (field != null) {
            Class<?> type = field.getType();
            if (type.isPrimitive() || type.isEnum()) {
                // field.get boxes a primitive, so only an enum field can yield null here, and that
                // null is passed on rather than turned into text.
                Object value = field.get(obj);
                o = value == null ? null : value.toString();
            } else {
                o = field.get(obj);
            }
        } else {
            Class base = obj.getClass().getComponentType();
            if (base.isPrimitive() || base.isEnum()) {
                Object value = Array.get(obj, index);
                o = value == null ? null : value.toString();
            } else {
                o = Array.get(obj, index);
            }
        }
        return o;
    }

    // sets the content on obj - parses it from string form if necessary
    public void set(Object o) throws IllegalAccessException {
        // Primitive and enum values must arrive as a String or the cast fails; a null string makes
        // the numeric parsers throw NumberFormatException, while Boolean.valueOf gives false.
        if (field != null) {
            Class<?> type = field.getType();
            if (type.isPrimitive()) {
                String str = (String) o;
                // Only the text true, in any case, gives true; any other text gives false rather
                // than an error.
                if (type == boolean.class) {
                    field.setBoolean(obj, Boolean.valueOf(str));
                } else if (type == int.class) {
                    field.setInt(obj, Integer.valueOf(str));
                } else if (type == long.class) {
                    field.setLong(obj, Long.valueOf(str));
                } else if (type == float.class) {
                    field.setFloat(obj, Float.valueOf(str));
                } else if (type == double.class) {
                    field.setDouble(obj, Double.valueOf(str));
                } else if (type == short.class) {
                    field.setShort(obj, Short.valueOf(str));
                } else if (type == byte.class) {
                    field.setByte(obj, Byte.valueOf(str));
                } else if (type == char.class) {
                    // Keeps only the first character; an empty string throws
                    // StringIndexOutOfBoundsException.
                    field.setChar(obj, str.charAt(0));
                }
            } else if (type.isEnum()) {
                String str = (String) o;
                // we have to do a loop here because there's no way to accomplish this in a type-safe manner
                Object found = null;
                // Matches on toString rather than name, so it mirrors get, which wrote toString;
                // the first matching constant wins.
                for (Object e : type.getEnumConstants()) {
                    if (e.toString().equals(str)) {
                        found = e; break;
                    }
                }
                if (found != null) field.set(obj, found);
                else throw new IllegalArgumentException("No enum value of " + str + " in " + type.toString());
            } else {
                field.set(obj, o);
            }
        } else {
            Class base = obj.getClass().getComponentType();
            if (base.isPrimitive()) {
                String str = (String) o;
                if (base == boolean.class) {
                    Array.setBoolean(obj, index, Boolean.valueOf(str));
                } else if (base == int.class) {
                    Array.setInt(obj, index, Integer.valueOf(str));
                } else if (base == long.class) {
                    Array.setLong(obj, index, Long.valueOf(str));
                } else if (base == float.class) {
                    Array.setFloat(obj, index, Float.valueOf(str));
                } else if (base == double.class) {
                    Array.setDouble(obj, index, Double.valueOf(str));
                } else if (base == short.class) {
                    Array.setShort(obj, index, Short.valueOf(str));
                } else if (base == byte.class) {
                    Array.setByte(obj, index, Byte.valueOf(str));
                } else if (base == char.class) {
                    Array.setChar(obj, index, str.charAt(0));
                }
            } else if (base.isEnum()) {
                String str = (String) o;
                for (Object e : base.getEnumConstants()) {
                    if (e.toString().equals(str)) {
                        Array.set(obj, index, e);
                        return;
                    }
                }
                // Reached only when no constant matched, since a match returns at once.
                throw new IllegalArgumentException("No enum value of " + str + " in " + base.toString());
            } else {
                // Array.set throws IllegalArgumentException if o does not fit the component type.
                Array.set(obj, index, o);
            }
        }
    }
}
