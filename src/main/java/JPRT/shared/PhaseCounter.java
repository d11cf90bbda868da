package JPRT.shared;

/**
 * Simple helper class for counting JPRT phase states for summary displays.
 *
 * @see <code>PhaseEnum</code>
 */
public class PhaseCounter {

    /** PASS count. */
    private int pass;

    /** FAIL count. */
    private int fail;

    /** WORKING count. */
    private int working;

    /** NOT_STARTED count. */
    private int notStarted;

    /**
     * Creates a <code>PhaseCounter</code> instance and initializes all
     * phase counts to 0.
     */
    public PhaseCounter() {
        // All counts start at zero; summary() prints them in PASS, FAIL, WORKING, NOT_STARTED
        // order, e.g. "  3 pass,   1 fail,   0 working,   2 not started".
        this.pass = 0;
        this.fail = 0;
        this.working = 0;
        this.notStarted = 0;
    }

    /**
     * Increment the phase counter for the specified phase.
     *
     * @param phase phase for which count is to be incremented
     */
    public void add(final PhaseEnum phase) {
        // A null phase throws NullPointerException here. There is no default branch, so a constant
        // added to PhaseEnum later would not be counted anywhere.
        switch (phase) {
            case PASS:
                pass++;
                break;
            case FAIL:
                fail++;
                break;
            case WORKING:
                working++;
                break;
            case NOT_STARTED:
                notStarted++;
                break;
        }
    }

    /**
     * Return a formatted string containing the current counter values for
     * all phases.
     *
     * @return summary string
     */
    public String summary() {
        // return the summary string
        return String.format(
                "%3d " + PhaseEnum.PASS.toString()
                        + ", %3d " + PhaseEnum.FAIL.toString()
                        + ", %3d " + PhaseEnum.WORKING.toString()
                        + ", %3d " + PhaseEnum.NOT_STARTED.toString(),
                pass, fail, working, notStarted);
    }
}
