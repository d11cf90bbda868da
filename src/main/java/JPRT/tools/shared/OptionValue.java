package JPRT.tools.shared;

import JPRT.shared.ID;

/**
 * This class defines a Jprt option. This is an option enum with an optional argument
 * value kind of like an attribute that can be attached to a Submitter instance.
 *
 */
public class OptionValue extends ID {
    /**
     * Both fields are final, so an option value never changes once it is built.
     */
    private final OptionEnum kind;
    private final String value;

    /**
     * Create a new option value object. It associates the option name and value
     * together for use by the submitter.
     *
     * @param kind Option enum tag.
     * @param value Option value associated with enum.
     */
    public OptionValue(OptionEnum kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public String toUniqueString() {
        // The identity string is built by the option kind from the stored value, so equal kind and
        // value give equal strings.
        return kind.toOptionValueString(value);
    }

    public OptionEnum getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }


}
