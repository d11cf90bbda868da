package JPRT.shared;

/**
 * This enum captures the simplified coarse-grain phases of target/builds/test,
 *   which are:
 *    NOT_STARTED,
 *     WORKING,
 *     PASS,
 *     FAIL.
 *   The FORCED / KILLED states are assigned to the PASS / FAIL categories.
 */
public enum PhaseEnum {

    /**
     * Not started phase, never initialized. This can also stand for paused,
     * on-conflict, etc. Anything that is not started on the client side.
     */
    NOT_STARTED("not started"),
    /** Working phase, initialized and so forth. Not yet done. */
    WORKING("working"),
    /** PASSED. Forced is in here too. */
    PASS("pass"),
    /** FAILED. Killed is in here too. */
    FAIL("fail");

    /** Readable string phase. */
    private final String phase;

    /**
     * Constructs a PhaseEnum.
     * @param p the string form of this phase
     */
    private PhaseEnum(final String p) {
        this.phase = p;
    }

    /**
     * Returns the string form.
     *
     * @return a string describing this enum
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Returns the lowercase label, not the constant name, so valueOf(toString()) fails;
        // fromString() is the inverse.
        return this.phase;
    }

    /**
     * Converts from string to <code>PhaseEnum</code> equivalent.
     *
     * @param p a string describing a phase
     * @return the matching <code>PhaseEnum</code>, or null if none found
     */
    public static PhaseEnum fromString(final String p) {
        PhaseEnum pe = null;
        for (final PhaseEnum phase : PhaseEnum.values()) {
            // Exact, case-sensitive match on the label, e.g. "not started" gives NOT_STARTED,
            // while "NOT_STARTED" or null gives null. Labels are distinct, so at most one matches
            // even without a break.
            if (phase.phase.equals(p)) {
                pe = phase;
            }
        }
        return pe;
    }
}
