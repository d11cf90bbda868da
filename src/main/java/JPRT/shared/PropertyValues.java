package JPRT.shared;

import JPRT.shared.transported.PlatformID;

import java.util.Properties;

/**
 * Helper class for interpreting properties loaded from the configuration file.
 *
 */
public class PropertyValues extends Properties {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>PropertyValues</code> with the contents of defaults.
     *
     * @param defaults initial property values
     */
    public PropertyValues(final Properties defaults) {
        // Keys missing here are looked up in defaults by getProperty, so every ...For method also
        // sees the default values.
        super(defaults);
    }

    /**
     * Returns a string value from property with the specified <code>key</code>.
     *
     * @param key key to retrieve string for
     * @return the string value if it exists, or null of none found
     */
    private String stringValue(final String key) {
        String result = null;
        final Object value = this.getProperty(key);
        if ((value != null) && (value instanceof String)) {
            result = (String) value;
        }
        return result;
    }

    /**
     * Retrieve the string value for specified key. If the key
     * is not found, the defaultValue is returned.
     *
     * @param key property to retrieve
     * @param defaultValue use if the key is not found
     * @return a <code>String</code> data value
     */
    public String stringFor(final String key, final String defaultValue) {
        // The assert only runs with -ea; otherwise a null key reaches getProperty and throws
        // NullPointerException.
        assert (key != null) : "Key cannot be null here";
        String result;
        final Object value = this.getProperty(key);
        // A key present with an empty value yields "" rather than defaultValue.
        if (value == null) {
            result = defaultValue;
        } else {
            result = stringValue(key);
        }
        return result;
    }

    /**
     * Retrieve the string value for specified key/platform key. If the key
     * is not found, the defaultValue is returned. This is a more specifc method
     * than just supplying a key, in that a key name and platform information
     * are also provided.
     *
     * @param keyPrefix is the first part of the key
     * @param platform is the second part of the key
     * @param name is the last part of the key
     * @param defaultValue use if not found
     * @return a <code>String</code> data value from the property file.
     */
    public String stringFor(final String keyPrefix, final PlatformID platform, final String name, final String defaultValue) {
        String result = defaultValue;
        // With assertions off, a null platform fails on platform.toString() below instead.
        assert (platform != null) : "Platform cannot be null here";
        // Tries the most specific key first: prefix+platform+"."+name, then the OS/arch form, then
        // the OS name, then prefix+name, and finally defaultValue. keyPrefix is joined without a
        // separator, so it must end in "."; e.g. "prop." with "foo" gives "prop.foo" as the last
        // key.
        final String key0 = keyPrefix + platform.toString() + "." + name;
        final String value = stringFor(key0, null);
        if (value != null) {
            result = value;
        } else {
            // Try just the OSArch not the CPUArch
            final String key1 = keyPrefix + platform.toOsArch() + "." + name;
            final String value1 = stringFor(key1, null);
            if (value1 != null) {
                result = value1;
            } else {
                // Try just the OSName not the OSArch
                final String key2 = keyPrefix + platform.getOsName() + "." + name;
                final String value2 = stringFor(key2, null);
                if (value2 != null) {
                    result = value2;
                } else {
                    // If still not found, then just use the name passed in.
                    final String key3 = keyPrefix + name;
                    final String value3 = stringFor(key3, null);
                    if (value3 != null) {
                        result = value3;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Retrieve the boolean value for specified key. If the key
     * is not found, the defaultValue is returned.
     *
     * @param key property to retrieve
     * @param defaultValue use if the key is not found
     * @return a <code>boolean</code> data value
     */
    public boolean booleanFor(final String key, final boolean defaultValue) {
        boolean result = defaultValue;
        final Object value = this.getProperty(key);
        if (value != null) {
            // Any present value is converted, so an unrecognized string such as "on" or "1" gives
            // false, not defaultValue.
            result = convertToBoolean(value);
        }
        return result;
    }

    /**
     * Convert the object into a boolean value as follows:
     * <ul>
     * <li>If the object is of an unknown type, then return false
     * <li>If given a number, treat positive values as true otherwise false
     * <li>If is a boolean then just return
     * <li>If is a string, then implicitly compare to true or yes (and ignore
     *     case) and return true if the string matches (ie, true otherwise false)
     * </ul>
     *
     * @param value of the property to convert
     * @return a <code>boolean</code> data value
     */
    private boolean convertToBoolean(final Object value) {
        boolean result = false;
        if (value instanceof Number) {
            final Number b = (Number) value;
            // Fractions truncate toward zero, so 0.9 counts as false; negative numbers are false.
            result = (b.intValue() > 0);
        } else if (value instanceof Boolean) {
            final Boolean b = (Boolean) value;
            result = b.booleanValue();
        } else if (value instanceof String) {
            final String temp = (String) value;
            // Case-insensitive but untrimmed: "TRUE" and "Yes" are true, while " true" is false.
            if (temp.compareToIgnoreCase("true") == 0) {
                result = true;
            } else if (temp.compareToIgnoreCase("yes") == 0) {
                result = true;
            }
        } else {
            // Any other type logs a warning and yields false.
            Globals.warning("boolean key found but not understood");
        }
        return result;
    }

    /**
     * Retrieve the integer value for specified key. If the key
     * is not found, the defaultValue is returned.
     *
     * @param key property to retrieve
     * @param defaultValue use if the key is not found
     * @return a <code>int</code> data value
     */
    public int intFor(final String key, final int defaultValue) {
        int result = defaultValue;
        final Object value = this.getProperty(key);
        if (value != null) {
            // A present but unparsable value logs a warning and returns defaultValue.
            result = convertToInt(value, defaultValue);
        }
        return result;
    }

    /**
     * Retrieve the integer value for specified key/platform key. If the key
     * is not found, the defaultValue is returned. This is a more specifc method
     * than just supplying a key, in that a key and platform information
     * are also provided for fallback in case that a more direct lookup
     * fails.
     *
     * @param keyPrefix is the first part of the key, for example "prop."
     * @param platform is the second part of the key
     * @param name is the last part of the key, for example "foo"
     * @param defaultValue use if not found
     * @return a <code>int</code> data value from the property file,
     *         for example 1
     */
    public int intFor(final String keyPrefix, final PlatformID platform, final String name, final int defaultValue) {
        // A value found at a more specific key that does not parse falls back to defaultValue, not
        // to a less specific key.
        final String value = stringFor(keyPrefix, platform, name, null);
        return convertToInt(value, defaultValue);
    }

    /**
     * Convert the given object into an int. Handles conversions from both
     * String and Number objects, otherwise returns the default value.
     *
     * @param value to convert
     * @param defaultValue to return if can't convert
     * @return converted value or the defaultValue
     */
    private int convertToInt(final Object value, final int defaultValue) {
        int result = defaultValue;
        if (value != null) {
            if (value instanceof Number) {
                final Number b = (Number) value;
                // intValue() truncates fractions and wraps values outside int range, e.g.
                // 3000000000L becomes -1294967296.
                result = b.intValue();
            } else if (value instanceof String) {
                try {
                    // No trimming: " 5" and values past 2147483647 throw NumberFormatException and
                    // keep defaultValue.
                    result = Integer.parseInt((String) value);
                } catch (NumberFormatException e) {
                    Globals.warning(e, "int conversion error");
                }
            } else {
                // Any other type logs a warning and keeps defaultValue.
                Globals.warning("int key found but not understood");
            }
        }
        return result;
    }

    /**
     * Retrieve the long value for specified key. If the key
     * is not found, the defaultValue is returned.
     *
     * @param key property to retrieve
     * @param defaultValue use if the key is not found
     * @return a <code>long</code> data value
     */
    public long longFor(final String key, final long defaultValue) {
        long result = defaultValue;
        final Object value = this.getProperty(key);
        if (value != null) {
            result = convertToLong(value, defaultValue);
        }
        return result;
    }

    /**
     * Retrieve the long value for specified key/platform key. If the key
     * is not found, the defaultValue is returned. This is a more specifc method
     * than just supplying a key, in that a key and platform information
     * are also provided for fallbacks.
     *
     * @param keyPrefix is the first part of the key
     * @param platform is the second part of the key
     * @param name is the last part of the key
     * @param defaultValue use if not found
     * @return a <code>long</code> data value from the property file
     */
    public long longFor(final String keyPrefix, final PlatformID platform, final String name, final long defaultValue) {
        // Same lookup chain as stringFor; a value that does not parse yields defaultValue.
        final String value = stringFor(keyPrefix, platform, name, null);
        return convertToLong(value, defaultValue);
    }

    /**
     * Convert the given object into a long. Handles conversions from both
     * String and Number objects, otherwise returns the default value.
     *
     * @param value to convert
     * @param defaultValue to return if can't convert
     * @return converted value or the defaultValue
     */
    private long convertToLong(final Object value, final long defaultValue) {
        long result = defaultValue;
        if (value != null) {
            if (value instanceof Number) {
                final Number b = (Number) value;
                // longValue() truncates fractional values toward zero.
                result = b.longValue();
            } else if (value instanceof String) {
                try {
                    // Same rules as convertToInt; values past 9223372036854775807, or values with
                    // spaces, keep defaultValue.
                    result = Long.parseLong((String) value);
                } catch (NumberFormatException e) {
                    Globals.warning(e, "long conversion error");
                }
            } else {
                Globals.warning("long key found but not understood");
            }
        }
        return result;
    }
}
