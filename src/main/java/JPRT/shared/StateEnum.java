package JPRT.shared;

/**
 * This enum represents the state of a given test target.
 *
 * An enumeration is used because there is some meta information
 * (such as use of a <code>PhaseEnum</code>, or occasional String
 * translation) that accompanies the objects.
 */

//TODO: Review use of NONE, can it be replaced by NOT_STARTED?
public enum StateEnum {
    /** Not started phase, waiting not yet taken place. */
    NOT_STARTED("not_started", PhaseEnum.NOT_STARTED),
    /** Initializing phase, setup is still in progress. A challenge to distinguish. */
    INITIALIZING("initializing", PhaseEnum.NOT_STARTED),
    /** Conflict phase, during setup. */
    CONFLICT("conflict", PhaseEnum.NOT_STARTED),
    /** Resolved phase. */
    RESOLVED("resolved", PhaseEnum.NOT_STARTED),
    /** Waiting phase. */
    WAITING("waiting", PhaseEnum.NOT_STARTED),
    /** Building phase. */
    BUILDING("building", PhaseEnum.WORKING),
    /** Running phase. */
    RUNNING("running", PhaseEnum.WORKING),
    /** Testing phase, if needed. */
    TESTING("testing", PhaseEnum.WORKING),
    /** Finishing phase, cleanup, emailing, etc. */
    FINISHING("finishing", PhaseEnum.WORKING),
    /** Success, finished. */
    SUCCESS("success", PhaseEnum.PASS),
    /** Failed, finished. */
    FAILED("failed", PhaseEnum.FAIL),
    /** Timed out, finished. */
    TIMEDOUT("timedout", PhaseEnum.FAIL),
    /** Forced, finished. */
    FORCED("forced", PhaseEnum.PASS),
    /** Killed, finished. */
    KILLED("killed", PhaseEnum.FAIL),

    //TODO: The following is may be somewhat redundant with NOT_STARTED; investigate what it is needed for
    /** Not applicable; counted as not started. */
    // Solaris vs. JRE is one case where the alt OS is NONE
    // Perhaps should use this as basis for adding "todo" or "not applicable" -- iow, target
    // states that won't be worked on, and thus affect the overall summary summing action
    NONE("n/a", PhaseEnum.NOT_STARTED);

    /** String name of this enum. */
    private final String state;

    /** Phase of this state. */
    private final PhaseEnum phase;

    /**
     * Constructs with a specified string name and a PhaseEnum.
     * @param name string form of this enum
     * @param p phase of this enum
     */
    private StateEnum(final String name, final PhaseEnum p) {
        // Several states share a phase: FORCED counts as PASS, TIMEDOUT and KILLED as FAIL, and
        // INITIALIZING through WAITING plus NONE as NOT_STARTED. PhaseCounter totals by that
        // phase.
        this.state = name;
        this.phase = p;
    }

    /**
     * Returns this enum in string form.
     * @return string form of this enum
     */
    public String toString() {
        // Returns the label, which uses an underscore ("not_started"), unlike PhaseEnum ("not
        // started"); NONE prints as "n/a".
        return this.state;
    }

    /**
     * Converts from string to StateEnum equivalent.
     * @param s string to be converted
     * @return matching StateEnum equivalent, or null if none found
     */
    public static StateEnum fromString(final String s) {
        StateEnum se = null;
        for (StateEnum state : StateEnum.values()) {
            // Exact, case-sensitive label match: "n/a" gives NONE, while "NONE" or null gives
            // null.
            if (state.state.equals(s)) {
                se = state;
                break;
            }
        }
        return se;
    }

    /**
     * Returns the Phase of this enum.
     * @return PhaseEnum representing name
     */
    public PhaseEnum getPhase() {
        // Never null, since every constant is declared with a phase.
        return this.phase;
    }
}
