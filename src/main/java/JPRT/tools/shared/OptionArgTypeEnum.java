package JPRT.tools.shared;

/**
 * Package-private, so only code in JPRT.tools.shared can name these argument kinds.
 */
enum OptionArgTypeEnum {
    PREFIX,     // No space between option and arg. Used for short option: -p value
    TOGGLE,     // Bool switch. Default off, argument toggles it: -tests or -notests
    NONE,       // Bool switch. No argument. -tests sets to true.
    RE,         // Needs a regular expression side effect.
    WILDCARD,   // Wildcard
    ONE,        // Need one argument afterward. May require space! -build /opt/ws/jprt_build/jprt
}
